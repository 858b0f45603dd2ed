/*
 * Fetches a value from an HTTP endpoint or from a disk cache, chosen by the cache strategy in the
 * network settings, and hands the parsed result to a Handler. execute loads the cached entry when
 * caching applies and decides whether that entry can answer the request; otherwise it calls the
 * HTTP client. A successful response is saved to the cache and then parsed. A failed response goes
 * to handleError, which may still parse the cached entry. parseStream is where a stream becomes
 * the handler's success or failure, for both network and cache data.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.internal.ApiEndpoints.Endpoint;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONException;

/**
 * Fetches data from Network or Disk Cache if available and requested that way.
 * @param <T> Type to return in the execute callback.
 */
public class CachedDataFetcher<T> implements Fetcher<T> {

    public final HttpClient httpClient;
    /**
     * A null or empty key turns off both cache reads in execute and cache writes in addToCache.
     */
    public String cacheKey = null;
    public Endpoint urlBuilder;
    /**
     * A null store turns off caching in the same way a missing key does.
     */
    public FileStore<InputStream> cacheStorage;
    /**
     * May be null; parseStream then reports success with a null value and does not read the
     * stream.
     */
    public JsonParser<? extends T> dataParser;
    public StreamParser<String> stringParser;
    public String requestName;

    public static final int DEFAULT_CODE = 0;

    public CachedDataFetcher(HttpClient httpClient,
                             Endpoint urlBuilder,
                             String cacheKey,
                             FileStore<InputStream> cacheStorage,
                             StreamParser<String> stringParser,
                             JsonParser<? extends T> dataParser,
                             String requestName) {
        this.httpClient = httpClient;
        this.cacheKey = cacheKey;
        this.urlBuilder = urlBuilder;
        this.stringParser = stringParser;
        this.cacheStorage = cacheStorage;
        this.dataParser = dataParser;
        this.requestName = requestName;
    }

    @Override
    public void execute(final Context ctx,
                        final String[] parameters,
                        NetworkSettings cacheOptions,
                        final Handler handler) {

        // Without a handler there is nowhere to report a result, so nothing is fetched or logged.
        if (handler == null) {
            return;
        }

        // A null settings object is replaced with the builder defaults, so the getCacheStrategy
        // calls below always have settings to read.
        if (cacheOptions == null) {
            cacheOptions = new NetworkOptionsData(new NetworkOptionsData.Builder());
        }

        Logger.log("Start " + requestName +
                " - " + cacheOptions.getCacheStrategy().name().toUpperCase(), "time_measurement");

        final boolean ignoreCache = cacheOptions
                .getCacheStrategy() == NetworkOptions.CacheStrategy.IGNORE_CACHE;

        final boolean isServerCache = cacheOptions
                .getCacheStrategy() == NetworkOptions.CacheStrategy.SERVER_FIRST;

        final boolean isCacheFirst = cacheOptions
                .getCacheStrategy() == NetworkOptions.CacheStrategy.CACHE_FIRST;


        // The cache is not read when the strategy is IGNORE_CACHE, the key is null or empty, or no
        // store is set; cachedValue is then null.
        final ValueHolder<InputStream> cachedValue =
                ignoreCache || cacheKey == null || cacheKey.isEmpty() || cacheStorage == null
                        ? null
                        : cacheStorage.load(cacheKey);

        // A loaded entry can answer when the strategy is CACHE_FIRST, when it is not stale, or
        // when the device is offline. Example: a stale entry with NETWORK connected and no
        // CACHE_FIRST is not available, so the server is asked.
        boolean isCacheAvailable =
                cachedValue != null &&
                        (isCacheFirst || !cachedValue.stale || !DeviceUtils.isNetworkConnected(ctx));


        // SERVER_FIRST goes to the network even when the cache could answer; the cached entry then
        // serves only as the fallback inside handleError.
        if (!isCacheAvailable || isServerCache) {
            if (DeviceUtils.isNetworkConnected(ctx)) {
                Logger.log(requestName + " - getting from server", "fetch_info");

                String url = urlBuilder.toUrl(parameters);


                httpClient.get(url, Collections.<String, String>emptyMap(),
                        Collections.<String, String>emptyMap(),
                        new ResultCallback.StringCallback() {
                    @Override
                    public void onSuccess(final String data) {
                        // The response is saved before it is parsed, and addToCache runs the parse
                        // whether the save succeeds or fails, so the handler is answered either
                        // way.
                        addToCache(
                                data.getBytes(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        parseStream(dataParser, new ByteArrayInputStream(data.getBytes()), handler);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Error error) {
                        handleError(error, cachedValue, handler);
                    }
                });
            } else {
                Logger.log(requestName + " - getting from cache; no internet", "fetch_info");
                // Reached offline only when no entry was loaded or the strategy is SERVER_FIRST;
                // handleError decides from the error code whether a loaded entry is parsed.
                handleError(ErrorFactory.connectionError(), cachedValue, handler);
            }
        } else {
            // cachedValue is non-null here because isCacheAvailable requires it.
            parseStream(dataParser, cachedValue.value, handler);
            Logger.log(requestName + " - getting from cache", "fetch_info");
        }
    }

    /**
     * Client errors (codes 400 to 499) are reported even when a cached value exists, while any
     * other code falls back to parsing the cached stream. Example: a 404 with a cached entry
     * reaches onFailure, but a 503 with the same entry parses the cache and reports success.
     */
    public final void handleError(final Error error, final ValueHolder<InputStream> cachedValue, Handler<? super T> handler) {
        Objects.toString(error);
        if (cachedValue != null && cachedValue.value != null) {
            if (error.getCode() >= 400 && error.getCode() <= 499){
                Logger.log("Error " + requestName, "time_measurement");
                handler.onFailure(error);
            }else {
                parseStream(dataParser, cachedValue.value, handler);
            }
        } else {
            Logger.log("Error " + requestName, "time_measurement");
            handler.onFailure(error);
        }
    }

    /** This method parses a stream of data.
     * if the jsonParser is null, means that no data will be returned
     **/
    public final void parseStream(JsonParser<? extends T> jsonParser, InputStream jsonStream, Handler<? super T> handler) {
        try {
            // The null stream is checked first, so it is reported as a failure even when no parser
            // is set.
            if (jsonStream == null) {
                Logger.log("Error " + requestName, "time_measurement");
                handler.onFailure(ErrorFactory2.internalError("jsonStream is null"));
            } else if(jsonParser != null) {
                // The stream is read into a string before parsing, so stringParser must be set
                // whenever a parser is given; only JSONException is turned into an unreadable-JSON
                // failure.
                String json = stringParser.parse(jsonStream);
                Logger.log("Finish " + requestName, "time_measurement");
                handler.onSuccess(jsonParser.parse(json));
            }else {
                Logger.log("Finish " + requestName, "time_measurement");
                handler.onSuccess(null);
            }
        } catch (final JSONException e) {
            Logger.log("Error " + requestName, "time_measurement");
            handler.onFailure(ErrorFactory.unreadableJsonError(e));
        }
    }


    /**
     * Without a key or a store the save is skipped and onComplete runs at once on the caller's
     * thread.
     */
    private void addToCache(byte[] data, Runnable onComplete) {
        if (cacheKey == null || cacheKey.isEmpty() || cacheStorage == null) {
            onComplete.run();
            return;
        }

        // The callback runs once the save ends, whether or not it succeeded.
        cacheStorage.save(cacheKey, new ByteArrayInputStream(data), new ResultListener() {
            @Override
            public void onSuccess() {
                onComplete.run();
            }

            @Override
            public void onFailure() {
                onComplete.run();
            }
        });
    }

}
