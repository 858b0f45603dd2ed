/*
 * Loads a resource from a local cache or the network, in an order set by the cache strategy, and
 * hands the parsed result or an error to a Handler. execute chooses between the cached copy and an
 * HTTP GET. A successful response is saved under cacheKey and then parsed. A failed request goes
 * to handleError, which falls back to any cached copy unless the error code is 400–499.
 * parseAndDeliver is the common last step: it reads a stream to text, parses it into T and calls
 * the handler once.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.utils.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONException;

/**
 * A generic fetcher that uses a cache to load a resource.
 *
 * @param <T> the generic type of result
 */
public class CachedResourceFetcher<T> implements Fetcher<T> {
    public static final int DEFAULT_FLAG = 0;
    public final HttpClient httpClient;
    /**
     * Caching is off for both loading and saving when cacheKey is null or empty, or when
     * cacheStore is null.
     */
    public String cacheKey = null;
    public ApiEndpoints.Endpoint requestBuilder;
    public StreamParser<String> stringParser;
    public FileStore<InputStream> cacheStore;
    public JsonParser<? extends T> parser;

    public String logTag;



    public CachedResourceFetcher(HttpClient httpClient,
                          ApiEndpoints.Endpoint requestBuilder, String cacheKey, FileStore<InputStream> cacheStore, StreamParser<String> stringParser, JsonParser<? extends T> parser, String logTag) {
        this.httpClient = httpClient;
        this.cacheKey = cacheKey;
        this.requestBuilder = requestBuilder;
        this.stringParser = stringParser;
        this.cacheStore = cacheStore;
        this.parser = parser;
        this.logTag = logTag;
    }

    /**
     * @param context          Context to access network and cache.
     * @param ids              ids used to build the request url.
     * @param networkSettings  settings with the cache strategy; defaults are used when null.
     * @param handler          User handler, to get the parsed object or an error.
     */
    @Override
    public void execute(final Context context, final String[] ids, NetworkSettings networkSettings, final Handler handler) {
        // With no handler there is nobody to report to, so nothing is loaded or requested.
        if (handler == null) return;

        if (networkSettings == null) {
            // A null settings argument is replaced with the builder defaults, so getCacheStrategy
            // below always has an object to call on.
            networkSettings = new NetworkOptionsData(new NetworkOptionsData.Builder());
        }


        Logger.log("Start " + logTag + " - " + networkSettings.getCacheStrategy().name().toUpperCase(), "time_measurement");

        // At most one of these flags is true. A strategy that matches none of them still goes
        // through the stale and connectivity check below.
        boolean ignoreCache = networkSettings.getCacheStrategy() == NetworkOptions.CacheStrategy.IGNORE_CACHE;
        boolean serverFirst = networkSettings.getCacheStrategy() == NetworkOptions.CacheStrategy.SERVER_FIRST;
        boolean cacheFirst = networkSettings.getCacheStrategy() == NetworkOptions.CacheStrategy.CACHE_FIRST;

        final ValueHolder<InputStream> cachedResourceStream;
        if (!ignoreCache) {
            // Ignore if a cache strategy is set to Ignore Cache.
            if (cacheKey == null || cacheKey.isEmpty() || cacheStore == null) {
                cachedResourceStream = null;
            } else {
                cachedResourceStream = cacheStore.load(cacheKey);
            }
        } else
            cachedResourceStream = null;


        // Where we return the parsed cached version.
        boolean useCache = cachedResourceStream != null && (cacheFirst || !cachedResourceStream.stale || !DeviceUtils.isNetworkConnected(context));

        //  use cache as is and end request
        if (useCache && !(serverFirst)) {
            // Examples of reaching here: CACHE_FIRST with any cached entry, a fresh entry under
            // any strategy but SERVER_FIRST, or any entry while offline. SERVER_FIRST never
            // returns early here, even with a fresh entry, and IGNORE_CACHE never has an entry.
            parseAndDeliver(parser, cachedResourceStream.value, handler);
            Logger.log(logTag + " - getting from cache", "fetch_info");
            return;
        }

        // Reached offline only when the early cache return was skipped, as with SERVER_FIRST or
        // IGNORE_CACHE. handleError still serves a loaded cache entry unless the error code is
        // 400–499.
        if (!DeviceUtils.isNetworkConnected(context)) {
            Logger.log(logTag + " - getting from cache; no internet", "fetch_info");
            handleError(ErrorFactory.connectionError(), cachedResourceStream, handler);
            return;
        }

        Logger.log(logTag + " - getting from server", "fetch_info");
        String url = requestBuilder.toUrl(ids);
        Logger.log("Thread pre HTTP call: " + Thread.currentThread().getName(), "thread_info");

        ResultCallback.StringCallback callback = new ResultCallback.StringCallback() {
            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                handleError(error, cachedResourceStream, handler);
            }

            @Override
            public void onSuccess(String string) {
                Logger.log("Thread onSuccess fetchResource: " + Thread.currentThread().getName(), "thread_info");
                // Check if this resource is cacheable.
                final byte[] responseBytes = string.getBytes();
                // The response is saved through its own stream, so saving and parsing each read
                // the bytes from the start.
                if (cacheKey != null && !cacheKey.isEmpty() && cacheStore != null) {
                    cacheStore.save(cacheKey, new ByteArrayInputStream(responseBytes), new CacheWriteCallback(CachedResourceFetcher.this));
                }
                // The network request returned a valid response.
                parseAndDeliver(parser, new ByteArrayInputStream(string.getBytes()), handler);

            }
        };

        // No extra parameters or headers are sent, and the outcome reaches the handler only
        // through the callback.
        httpClient.get(url, Collections.emptyMap(), Collections.emptyMap(), callback);
    }

    /**
     * Fails with the given error when there is no cached stream or the error code is 400–499.
     * Otherwise the cached copy is parsed and delivered instead, so a 503 with a cache gives the
     * cached result while a 404 still fails.
     */
    public final void handleError(es.zaltaren.sdk.error.Error error, ValueHolder<InputStream> cachedResourceStream,
                             Handler<? super T> handler) {
        Objects.toString(error);
        if (cachedResourceStream == null || cachedResourceStream.value == null || (error.getCode() >= 400 && error.getCode()<=499)) {
            // Nothing to do.
            Logger.log("Error " + logTag, "time_measurement");
            handler.onFailure(error);
        } else {
            // Try using the cache if something goes bad when requesting the resource.
            parseAndDeliver(parser, cachedResourceStream.value, handler);
        }
    }

    /**
     * A null stream becomes an internal error, and with no JSON parser the handler receives null
     * as a success. Otherwise stringParser reads the stream to text and parser turns it into T. A
     * JSONException from parsing is reported as an unreadable-JSON error rather than thrown.
     */
    public final void parseAndDeliver(JsonParser<? extends T> parser, InputStream jsonStream,
                                 Handler<? super T> handler) {
        try {
            if (jsonStream == null) {
                Logger.log("Error " + logTag, "time_measurement");
                handler.onFailure(ErrorFactory2.internalError("jsonStream is null"));
            } else if (parser != null) {
                String parsed = stringParser.parse(jsonStream);

                Logger.log("Finish " + logTag, "time_measurement");
                handler.onSuccess(parser.parse(parsed));
            } else {
                Logger.log("Finish " + logTag, "time_measurement");
                handler.onSuccess(null);
            }
        } catch (JSONException e) {
            Logger.log("Error " + logTag, "time_measurement");
            handler.onFailure(ErrorFactory.unreadableJsonError(e));
        }
    }
}
