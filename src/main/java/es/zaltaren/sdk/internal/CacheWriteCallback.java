package es.zaltaren.sdk.internal;

/**
 * Outcome of saving a fetched resource to the cache. The resource is delivered whether or not the
 * save succeeds, so neither outcome changes the fetch.
 */
public class CacheWriteCallback implements ResultListener {
    public final CachedResourceFetcher<?> fetcher;

    public CacheWriteCallback(CachedResourceFetcher<?> fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
