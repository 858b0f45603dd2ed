/*
 * Continues a building prefetch step once its sync record arrives: on success it asks
 * ZaltarenDataManager for the building's model, handing the same request, prefetcher, id list,
 * callback and building info to a BuildingPreloadHandler wrapped in a ModelTaskHandler. On failure
 * it records the error on the prefetcher and still calls onBuildingsFetched with the same ids,
 * request and callback, so the prefetch flow carries on.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenDataManager;

import java.util.List;

public final class BuildingModelCallback implements Handler<SyncRecord> {
    public final List<String> buildingIds;
    public final Handler<String> callback;
    public final BuildingInfo buildingInfo;
    public final BuildingPrefetcher listener;
    public final NetworkSettings request;
    public final String buildingIdentifier;

    public BuildingModelCallback(NetworkSettings request2, BuildingPrefetcher listener2, List<String> buildingIds2, Handler<String> handler, BuildingInfo buildingInfo2, String buildingIdentifier) {
        this.request = request2;
        this.listener = listener2;
        this.buildingIds = buildingIds2;
        this.callback = handler;
        this.buildingInfo = buildingInfo2;
        this.buildingIdentifier = buildingIdentifier;
    }

    @Override
    public void onSuccess(SyncRecord result) {
        SdkState.apiClient.getClass();
        // Logs the current thread's name under the thread_info tag.
        Logger.log("Thread downloadBuildingModel: " + Thread.currentThread().getName(), "thread_info");
        ZaltarenDataManager.getZaltarenDataManager().retrieveModelForBuilding(result, this.request, new ModelTaskHandler(SdkState.apiClient, new BuildingPreloadHandler(this.request, this.listener, this.buildingIds, this.callback, this.buildingInfo, this.buildingIdentifier)));
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        BuildingPrefetcher.recordError(this.listener, error);
        BuildingPrefetcher.onBuildingsFetched(this.listener, this.buildingIds, this.request, this.callback);
    }
}
