/*
 * Each success either ends the prefetch, once the shared list is empty, or hands the same list,
 * options and final callback back to BuildingPrefetcher.prefetchCategories for the next step.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

import java.util.List;

/**
 * Drives the POI category icon prefetch, one category per success, until the shared list is empty.
 */
public final class CategoryPrefetchCallback implements Handler<String> {

    public final List list;
    public final BuildingPrefetcher prefetcher;
    public final Handler callback;
    public final NetworkSettings options;

    public CategoryPrefetchCallback(List list, BuildingPrefetcher prefetcher, Handler callback, NetworkSettings options) {
        this.list = list;
        this.prefetcher = prefetcher;
        this.callback = callback;
        this.options = options;
    }

    @Override
    public void onSuccess(String obtained) {
        // The result string is ignored; only the list's emptiness decides whether to finish.
        if (list.isEmpty()) {
            callback.onSuccess("Poi category icons downloaded");
        } else {
            BuildingPrefetcher.prefetchCategories(prefetcher, list, options, callback);
        }
    }

    @Override
    public void onFailure(Error error) {
        // The final callback gets the prefetcher's stored error, not the one given here.
        callback.onFailure(prefetcher.error);
    }
}
