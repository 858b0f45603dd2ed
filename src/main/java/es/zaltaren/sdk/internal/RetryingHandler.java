/*
 * A failure from the geofences step is first handed to BuildingPrefetcher.recordError. Both
 * callbacks then make the same fetchBuildingInfo call with the stored ids, settings and callback.
 * The geofence list given to onSuccess is not read, so callback hears only from the building-info
 * fetch, never from this handler directly.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

import java.util.List;

/**
 * Fetches building info after the building selector geofences call, whether that call succeeded or failed.
 */
public final class RetryingHandler implements Handler<List<?>> {

    public final BuildingPrefetcher loader;
    public final List<String> buildingIds;
    public final NetworkSettings cacheOptions;
    public final Handler<String> callback;

    public RetryingHandler(BuildingPrefetcher loader,
                    List<String> buildingIds,
                    NetworkSettings cacheOptions,
                    Handler<String> callback) {
        this.loader = loader;
        this.buildingIds = buildingIds;
        this.cacheOptions = cacheOptions;
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<?> geofences) {
        loader.fetchBuildingInfo(buildingIds, cacheOptions, callback);
    }

    @Override
    public void onFailure(Error error) {
        // Recorded before fetching, so the error is already on the loader when the building fetch
        // starts.
        BuildingPrefetcher.recordError(loader, error);
        loader.fetchBuildingInfo(buildingIds, cacheOptions, callback);
    }
}
