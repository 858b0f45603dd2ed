/*
 * Prefetches buildings one at a time. fetchBuildingInfo takes the first id off a mutable list and
 * sends one request. The callbacks for that request call onBuildingsFetched, which either
 * continues with a copy of the remaining ids or, when none remain, finishes the chain. It fails
 * with the recorded error if there is one, fetches POI categories when preloadImages is set, or
 * otherwise succeeds. The error field is shared across the whole chain. Floor images and category
 * icons use the same pattern of removing the head of a list.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.utils.Handler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class BuildingPrefetcher {

  public final List<String> buildingIds;
  public final NetworkSettings options;
  public final String tag = BuildingPrefetcher.class.getSimpleName();
  public Error error;
  public Handler<String> callback;

  public BuildingPrefetcher(List<String> buildingIds, NetworkSettings options) {
    Intrinsics.checkNotNullParameter(buildingIds, "buildingIds");
    Intrinsics.checkNotNullParameter(options, "options");
    this.buildingIds = buildingIds;
    this.options = options;
  }

  public final void fetchBuildingInfo(List<String> info, NetworkSettings options,
      Handler<String> callback) {
    // An empty list sends no request and never calls the callback. onBuildingsFetched checks for
    // emptiness before calling here.
    if (!info.isEmpty()) {
      String buildingId = info.get(0);
      // Removing the head before the request means the list handed to the callback holds only the
      // buildings still to fetch.
      info.remove(0);
      Logger.log("Start prefetch of building: " + buildingId, "fetch_info");
      Logger.log("Thread fetchBuildingInfoAndModels: " + Thread.currentThread().getName(), "thread_info");
      BuildingFetcher apiClient = SdkState.apiClient;
      apiClient.fetchBuildingInfoCallback(buildingId, options, new BuildingInfoCallback(buildingId, options, this, info, callback));
    }
  }

  public final void downloadFloorImages(final List<Floor> floors, NetworkSettings options, final Handler<String> callback) {
    Intrinsics.checkNotNullParameter(floors, "floors");
    Intrinsics.checkNotNullParameter(callback, "handler");
    // An empty list returns without calling the callback. FloorImageCallback checks for emptiness
    // itself before asking for the next floor.
    if (!floors.isEmpty()) {
      Floor floor = floors.get(0);
      floors.remove(0);
      Logger.log("Thread downloadFloorImages: " + Thread.currentThread().getName(), "thread_info");
      final BuildingFetcher apiClient = SdkState.apiClient;
      String buildingIdentifier = floor.getBuildingIdentifier();
      String mapUrl = floor.getMapUrl();
      apiClient.fetchMapFromFloor(buildingIdentifier, mapUrl, options, new FloorImageCallback(floors, callback, this, options));
    }

  }

  public static final void recordError(BuildingPrefetcher prefetcher, Error obtained) {
    if (prefetcher.error != null) {
      int obtainedPriority = prefetcher.getErrorPriority(obtained);
      Error current = prefetcher.error;
      Intrinsics.checkNotNull(current);
      // The comparison is strict, so an error of equal priority replaces the stored one. Example:
      // with code 0 stored (priority 4), a 401 (priority 2) is ignored, and a later 3001 (priority
      // 5) replaces it.
      if (obtainedPriority < prefetcher.getErrorPriority(current)) {
        return;
      }
    }

    prefetcher.error = obtained;
  }

  /**
   * Maps error codes to ranks, where a higher rank is kept in preference to a lower one. Any code
   * not listed ranks 1.
   */
  public final int getErrorPriority(Error error) {
    byte priority;
    switch (error.getCode()) {
      case 0:
        priority = 4;
        break;
      case 401:
        priority = 2;
        break;
      case 4011:
        priority = 3;
        break;
      case 3001:
        priority = 5;
        break;
      default:
        priority = 1;
    }

    return priority;
  }

  public static final void prefetchCategories(BuildingPrefetcher prefetcher, List list, NetworkSettings options, Handler callback) {
    // A null or empty list does nothing, and the callback is not invoked.
    if(list!=null && !list.isEmpty()) {
      PoiCategory category = (PoiCategory)list.get(0);
      list.remove(0);
      CategoryPrefetchCallback innerCallback = new CategoryPrefetchCallback(list, prefetcher, callback, options);
      SdkState.apiClient.fetchPoiCategoryIcon(category, false, options, new PoiIconHandler(category, options, innerCallback, prefetcher), new BitmapDecoder());
    }
  }

  /**
   * Sends a single request for every filtered id, joined into one string rather than one request
   * per building.
   */
  public static final void prefetchSelectorGeofences(BuildingPrefetcher prefetcher, List buildingIds, final List pending, final NetworkSettings options, final Handler callback) {
    PassableChecker.BuildingIdsHelper helper = PassableChecker.helper;
    List filteredIds = helper.filterGpsBuildingIds(buildingIds);
    String joinedBuildingIds = helper.joinBuildingIds(filteredIds);
    Logger.log("Thread prefetchDownloadBuildingSelectorGeofences: " + Thread.currentThread().getName(), "thread_info");
    SdkState.apiClient.fetchBuildingSelectorGeofences(new String[]{joinedBuildingIds}, options, new RetryingHandler(prefetcher, pending, options, callback));
  }

  public static final void onBuildingsFetched(BuildingPrefetcher prefetcher, List remainingBuildings, NetworkSettings options, Handler callback) {
    if (remainingBuildings.isEmpty()) {
      if (prefetcher.error != null) {
        callback.onFailure(prefetcher.error);
        Logger.log("Buildings info prefetch failed. Error: " + prefetcher.error, "fetch_info");
      } else if (options.getPreloadImages()) {
        BuildingsPrefetchHandler handler = new BuildingsPrefetchHandler(callback);
        SdkState.apiClient.fetchPoiCategories(options, new ListResultHandler2(prefetcher, options, handler));
      } else {
        Logger.log("Buildings info prefetched correctly", "fetch_info");
        callback.onSuccess("Info downloaded correctly");
      }
    } else {
      // Copies into a mutable list because fetchBuildingInfo removes entries from the list it
      // receives.
      prefetcher.fetchBuildingInfo(CollectionsKt.toMutableList(remainingBuildings), options, callback);
    }

  }
}
