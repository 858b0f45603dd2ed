/*
 * Loads a resource either from a file cache or over HTTP, choosing the source by the cache
 * strategy in the network options, and hands the parsed result to a Handler. execute picks the
 * source. The HTTP response callback stores fresh bytes back into the cache under cacheKey. Every
 * outcome ends in deliverStream or handleError. handleError serves an existing cached value
 * instead of failing unless the error code is in 400–499.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.utils.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Fetches a resource from the server or from a cache, depending on the cache strategy.
 */
public class CachedFetchRequest<T> implements Fetcher {

    public final HttpClient client;
    public String urlTemplate;
    /**
     * A null or empty key, or a null cache, turns off both reading from and writing to the cache.
     */
    public String cacheKey = null;
    public FileStore<InputStream> cache = null;
    /**
     * When null, a successful fetch reports a null result instead of parsing the stream.
     */
    public StreamParser<? extends T> parser = null;
    public String tag;

    public CachedFetchRequest(HttpClient client, String urlTemplate, String cacheKey, FileStore<InputStream> cache, StreamParser<? extends T> parser, String tag){
        this.client = client;
        this.urlTemplate = urlTemplate;
        this.cacheKey = cacheKey;
        this.cache = cache;
        this.parser = parser;
        this.tag = tag;
    }


    /**
     *
     * @param context used to check the network connection.
     * @param params arguments for the request.
     * @param options determine the cache usage.
     * @param callback to get the result.
     */
    @Override
    public void execute(Context context, String[] params, NetworkSettings options, final Handler callback) {
        // With no callback nothing could receive the result, so no cache read or request is made.
        if(callback == null){
            return;
        }

        // Missing options are replaced by defaults built from an empty builder.
        if(options == null) {
            NetworkOptionsData.Builder builder = new NetworkOptionsData.Builder();
            options = new NetworkOptionsData(builder).applyOptions(null);
        }

        Logger.log("Start " + tag + " - " + options.getCacheStrategy().name().toUpperCase(), "time_measurement");

        final boolean ignoreCache = options.getCacheStrategy() == NetworkOptions.CacheStrategy.IGNORE_CACHE;
        final boolean serverFirst = options.getCacheStrategy() == NetworkOptions.CacheStrategy.SERVER_FIRST;
        boolean cacheFirst = options.getCacheStrategy() == NetworkOptions.CacheStrategy.CACHE_FIRST;

        /*
         * Acquire cache entry
         */
        final ValueHolder<InputStream> cacheEntry;
        // IGNORE_CACHE skips only the read; a successful response is still saved below when a key
        // and a cache exist.
        if(ignoreCache || cacheKey == null || cacheKey.isEmpty() || cache == null){
            cacheEntry = null;
        }else{
            cacheEntry = cache.load(cacheKey);
        }

        boolean getFromCache = (cacheEntry != null);
        // Except under CACHE_FIRST, a stale entry is used only when the device is offline, while a
        // fresh one is used either way. A null entry short-circuits before its stale field is
        // read.
        if(!cacheFirst) {
            getFromCache = getFromCache && (!cacheEntry.stale || !DeviceUtils.isNetworkConnected(context));
        }

        /*
         * Fetch from the cache is necessary
         */
        if(getFromCache && !serverFirst){
            // SERVER_FIRST never serves the cache here; its entry is offered only by handleError
            // when the request fails.
            Logger.log(tag + " - getting from cache", "fetch_info");
            deliverStream(cacheEntry.value, callback);
        } else {

            /*
             * Fetch from the server.
             */
            if(!DeviceUtils.isNetworkConnected(context)) {
                Logger.log(tag + " - getting from cache; no internet", "fetch_info");
                // Offline, a cached value can still be delivered, because handleError withholds it
                // only for 4xx codes.
                handleError(ErrorFactory.connectionError(), cacheEntry, callback);
            } else {
                Logger.log(tag + " - getting from server", "fetch_info");
                Logger.log("Thread pre http call: " + Thread.currentThread().getName(),
                        "thread_info");
                // Params fill the template through String.format; for example "/floors/%s" with
                // {"7"} gives "/floors/7". A null or empty array uses the template unchanged.
                String urlString = (params == null || params.length <= 0) ? urlTemplate : String.format(urlTemplate, params);

                ResultCallback.ByteArrayCallback responseCallback = new ResultCallback.ByteArrayCallback() {
                    @Override
                    public void onSuccess(byte[] data) {
                        Logger.log("Thread FetchFile onSuccess: " + Thread.currentThread().getName(),
                                "thread_info");
                        InputStream responseStream = new ByteArrayInputStream(data);
                        //save the http response into the cache
                        if (cacheKey != null && !cacheKey.isEmpty() && cache != null) {
                            // The save outcome is ignored, so a failed cache write does not change
                            // what the caller receives.
                            cache.save(cacheKey, responseStream, new ResultListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        }

                        if (callback != null) {
                            // A new stream over the same bytes is parsed, so the parser does not
                            // share a read position with the stream handed to the cache.
                            deliverStream(new ByteArrayInputStream(data), callback);
                        }
                    }

                    @Override
                    public void onFailure(es.zaltaren.sdk.error.Error error) {
                        handleError(error, cacheEntry, callback);
                    }
                };

                Map<String, String> headers = Collections.emptyMap();
                Map<String, String> queryParams = Collections.emptyMap();
                if (!client.credentials.hasCredentials()) {
                    // Missing credentials also go through handleError, so a cached value may still
                    // be returned depending on the error code.
                    handleError(ErrorFactory.invalidCredentialsError("No credentials set"), cacheEntry, callback);
                } else {
                    // Without a parsed url the request is delegated to the plain fetch
                    HttpUrl url = client.buildUrl(urlString, queryParams);
                    if (url == null) {
                        client.fetchFileCallback(urlString, responseCallback);
                    } else {
                        // The request carries headers built from an empty map and a URL with no
                        // extra query parameters. The byte handler routes the outcome to
                        // responseCallback.
                        client.enqueue(new Request.Builder().headers(client.buildHeaders(headers)).url(url).build(),
                                new ByteArrayResponseHandler(responseCallback));
                    }
                }
            }

        }
    }

    public final void handleError(es.zaltaren.sdk.error.Error error, ValueHolder<InputStream> cacheEntry, Handler<? super T> callback) {
        if(callback != null) {
            // A 4xx error is reported even when a cached value exists. For example, a 404 calls
            // onFailure, while a 500 with a cached value delivers that value as a success.
            if (cacheEntry != null && cacheEntry.value != null && (error.getCode() < 400 || error.getCode() > 499)) {
                deliverStream(cacheEntry.value, callback);
            } else {
                Logger.log("Error " + tag, "time_measurement");
                callback.onFailure(error);
            }
        }
    }

    /**
     * A null stream is a failure, and so is a parser that returns null. With no parser, onSuccess
     * receives null.
     */
    public final void deliverStream(InputStream responseStream, Handler<? super T> callback){
        if(responseStream != null){
            T result = null;
            if(parser != null) {
                result = parser.parse(responseStream);
                if(result == null) {
                    Logger.log("Error " + tag, "time_measurement");
                    callback.onFailure(ErrorFactory2.internalError("content is null"));
                    return;
                }
            }
            Logger.log("Finish " + tag, "time_measurement");
            callback.onSuccess(result);
        }else{
            Logger.log("Error " + tag, "time_measurement");
            callback.onFailure(ErrorFactory2.internalError("response is null"));
        }
    }
}
