/*
 * Handles the result of a buildings fetch started by a BuildingPrefetcher and moves the prefetch
 * on to its next step. On success it picks the building identifiers to prefetch and hands them,
 * with the buildings, the options and the caller's handler, to a PrefetchInfoCallback given to
 * SdkState.apiClient.prepare. A null or empty building list goes to the handler as error 8007. A
 * fetch failure is recorded on the prefetcher, and the prefetcher's stored error is reported
 * through its own callback, not through handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class BuildingsPrefetchCallback implements Handler {

    public final Handler<String> handler;
    public final BuildingPrefetcher prefetchTask;

    public BuildingsPrefetchCallback(
            Handler<String> handler,
            BuildingPrefetcher prefetchTask) {
        this.handler = handler;
        this.prefetchTask = prefetchTask;
    }

    @Override
    public void onSuccess(Object o) {
        List<MovableBuilding> buildings = (List<MovableBuilding>) o;

        if (buildings == null || buildings.isEmpty()) {
            handler.onFailure(ErrorFactory3.createError(8007, "The user doesn't have buildings"));
            return;
        }

        List<String> buildingIds;

        // An explicit list on the prefetcher wins; only when it is empty are all returned
        // buildings prefetched. toMutableList makes a copy, so later edits leave
        // prefetchTask.buildingIds untouched.
        if (!prefetchTask.buildingIds.isEmpty()) {
            buildingIds = CollectionsKt.toMutableList(prefetchTask.buildingIds);

        } else {
            buildingIds = new ArrayList<>();
            for (MovableBuilding b : buildings) {
                buildingIds.add(b.getIdentifier());
            }
            Logger.log("Buildings to prefetch: " + buildingIds, "fetch_info");
        }

        Handler nextHandler = new PrefetchInfoCallback(prefetchTask, buildings, buildingIds,
                prefetchTask.options, handler);

        SdkState.apiClient.prepare(prefetchTask.options, nextHandler);
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        Logger.log("Buildings info prefetch failed. Error: " + error, "fetch_info");
        BuildingPrefetcher.recordError(prefetchTask, error);
        prefetchTask.callback.onFailure(prefetchTask.error);
    }
}
