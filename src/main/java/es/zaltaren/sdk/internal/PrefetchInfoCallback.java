package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

import java.util.List;

/**
 * Once the client is prepared, the prefetch goes on with the selector geofences of the buildings
 * and then the info of each pending building; a failed preparation is recorded and the prefetch
 * goes on all the same.
 */
public final class PrefetchInfoCallback implements Handler<Object> {

    public final BuildingPrefetcher prefetcher;
    public final List<MovableBuilding> buildings;
    public final List<String> pending;
    public final NetworkSettings options;
    public final Handler<String> handler;

    public PrefetchInfoCallback(BuildingPrefetcher prefetcher, List<MovableBuilding> buildings, List<String> pending,
                                NetworkSettings options, Handler<String> handler) {
        this.prefetcher = prefetcher;
        this.buildings = buildings;
        this.pending = pending;
        this.options = options;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object user) {
        BuildingPrefetcher.prefetchSelectorGeofences(prefetcher, buildings, pending, options, handler);
    }

    @Override
    public void onFailure(Error error) {
        BuildingPrefetcher.recordError(prefetcher, error);
        BuildingPrefetcher.prefetchSelectorGeofences(prefetcher, buildings, pending, options, handler);
    }
}
