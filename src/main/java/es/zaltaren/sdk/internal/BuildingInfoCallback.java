/*
 * Continues the per-building prefetch chain. When a building's info arrives, it requests that
 * building's model info and gives a BuildingModelCallback the same options, prefetcher, pending
 * list and final handler, plus the fetched info. When the request fails, it records the error on
 * the prefetcher and moves on to the remaining buildings, so one failed building does not halt the
 * others.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.utils.Handler;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Objects;

public final class BuildingInfoCallback implements Handler<BuildingInfo> {

  public final String buildingId;
  public final NetworkSettings options;
  public final BuildingPrefetcher prefetcher;
  public final List<String> pending;
  public final Handler<String> handler;

  @Override
  public void onSuccess(BuildingInfo buildingInfo) {
    Intrinsics.checkNotNullParameter(buildingInfo, "buildingInfo");
    SdkState.apiClient.fetchBuildingModelInfo(this.buildingId, this.options,
        new BuildingModelCallback(this.options, this.prefetcher, this.pending, this.handler, buildingInfo, this.buildingId));
  }

  @Override
  public void onFailure(Error error) {
    Intrinsics.checkNotNullParameter(error, "error");
    String tag = this.prefetcher.tag;
    Objects.toString(error);
    BuildingPrefetcher.recordError(this.prefetcher, error);
    // Moves on instead of stopping. The recorded error reaches the handler only once the pending
    // list is empty.
    BuildingPrefetcher.onBuildingsFetched(this.prefetcher, this.pending, this.options, this.handler);
  }

  public BuildingInfoCallback(String buildingId, NetworkSettings options, BuildingPrefetcher prefetcherModule,
      List<String> pending, Handler<String> handler) {
    this.buildingId = buildingId;
    this.options = options;
    this.prefetcher = prefetcherModule;
    this.pending = pending;
    this.handler = handler;
  }
}
