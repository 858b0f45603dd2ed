/*
 * Bridges a finished list request to category prefetching. A successful result is treated as a
 * list of categories and handed, together with the service and network settings, to
 * BuildingPrefetcher, whose outcome reaches the callback through a DownloadInfoHandler. Failures
 * go straight to the callback.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ListResultHandler2 implements Handler {
    public final BuildingPrefetcher service;
    public final Handler<String> callback;
    public final NetworkSettings config;

    /**
     * Constructs a new ListResultHandler2 instance that hands the list result of a finished request
     * to the given service.
     **/
    public ListResultHandler2(BuildingPrefetcher service, NetworkSettings config, Handler<String> callback) {
        this.service = service;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        List categories = (List) result;
        // A null result is passed on as null. Otherwise the categories are copied into a new
        // mutable list before prefetching.
        BuildingPrefetcher.prefetchCategories(service, categories == null ? null : CollectionsKt.toMutableList(categories), config, new DownloadInfoHandler(callback));
    }

    @Override
    public void onFailure(Error error) {
        Intrinsics.checkNotNull(error, "error");
        callback.onFailure(error);
    }
}
