package es.zaltaren.sdk.configuration.network;

/**
 * How a request uses the local cache, and whether images are downloaded with the data. A null
 * value keeps the SDK's default.
 */
public interface NetworkOptions {

    enum CacheStrategy {
        /** Answer from the cache when it holds the data; else ask the server. */
        CACHE_FIRST,
        /** Ask the server; fall back to the cache when the request fails. */
        SERVER_FIRST,
        /** Answer from the cache while it is fresh. */
        TIMED_CACHE,
        /** Always ask the server. */
        IGNORE_CACHE
    }

    CacheStrategy getCacheStrategy();

    Boolean getPreloadImages();
}
