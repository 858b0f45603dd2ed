/*
 * Handles the result of one building request for BuildingPrefetcher. Each path through both
 * callbacks ends with onBuildingsFetched, using the same loader, calibration ids, settings and
 * callback. On success, the floor images are downloaded first when the settings ask for preloading
 * and the building has floors. Failures are recorded on the loader, except a failure whose message
 * is the NOT_CALIBRATED name.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenModelTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

/**
* Callback that optionally preloads the floor images of a building and then notifies the prefetcher.
*/
public final class BuildingPreloadHandler implements Handler<Object> {

    public final NetworkSettings config;
    public final BuildingPrefetcher loader;
    public final List<String> calibrationIds;
    public final Handler<String> callback;
    public final BuildingInfo buildingInfo;

    /**
     * The tag argument is accepted but not stored; the loader's own tag is read instead.
     */
    public BuildingPreloadHandler(NetworkSettings config, BuildingPrefetcher loader, List<String> calibrationIds, Handler<String> callback, BuildingInfo buildingInfo, String tag) {
        this.config = config;
        this.loader = loader;
        this.calibrationIds = calibrationIds;
        this.callback = callback;
        this.buildingInfo = buildingInfo;
    }

    @Override
    public void onSuccess(Object t) {
        // The download is skipped when preloading is off or the floor list is empty, so the
        // prefetcher continues straight away.
        if (!config.getPreloadImages() || this.buildingInfo.getFloors().isEmpty()) {
            BuildingPrefetcher.onBuildingsFetched(loader, calibrationIds, config, callback);
        } else {
            // The floors are copied into a new ArrayList before they go to the download.
            loader.downloadFloorImages(new ArrayList<>(this.buildingInfo.getFloors()), config, new Handler<String>() {
                @Override
                public void onSuccess(String obtained) {
                    Intrinsics.checkNotNullParameter(obtained, "obtained");
                    BuildingPrefetcher.onBuildingsFetched(loader, calibrationIds, config, callback);
                }

                @Override
                public void onFailure(es.zaltaren.sdk.error.Error error) {
                    Intrinsics.checkNotNullParameter(error, "error");
                    // A failed image download is recorded, but the prefetcher still moves on, as
                    // it does after a successful download.
                    BuildingPrefetcher.recordError(loader, error);
                    BuildingPrefetcher.onBuildingsFetched(loader, calibrationIds, config, callback);
                }
            });
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        Intrinsics.checkNotNullParameter(error, "error");
        String tag = loader.tag;
        Objects.toString(error);
        // A building that is not calibrated is not recorded as an error
        if (!Intrinsics.areEqual(error.getMessage(), ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType.NOT_CALIBRATED.name())) {
            BuildingPrefetcher.recordError(loader, error);
        }
        BuildingPrefetcher.onBuildingsFetched(loader, calibrationIds, config, callback);
    }
}
