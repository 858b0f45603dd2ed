/*
 * Walks the floor images one download at a time, sharing the floors list with BuildingPrefetcher.
 * Each success either reports completion, when no floors remain, or asks the prefetcher for the
 * next floor. The first failure ends the chain.
 */
package es.zaltaren.sdk.internal;

import android.graphics.Bitmap;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.utils.Handler;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class FloorImageCallback implements Handler<Bitmap> {

  public final List<Floor> floors;
  public final Handler<String> handler;
  public final BuildingPrefetcher prefetcher;
  public final NetworkSettings options;

  @Override
  public void onSuccess(Bitmap bitmap){
    Intrinsics.checkNotNullParameter(bitmap, "obtained");
    if (this.floors.isEmpty()) {
      this.handler.onSuccess("Floor images downloaded");
    } else {
      this.prefetcher.downloadFloorImages(this.floors, this.options, this.handler);
    }

  }

  @Override
  public void onFailure(Error error) {
    Intrinsics.checkNotNullParameter(error, "error");
    BuildingPrefetcher.recordError(this.prefetcher, error);
    // Reports the prefetcher's stored error. After recordError this can be an earlier error of
    // higher priority rather than the one just received.
    this.handler.onFailure(this.prefetcher.error);
  }

  public FloorImageCallback(List<Floor> floors, Handler<String> callback, BuildingPrefetcher prefetcher, NetworkSettings options) {
    this.floors = floors;
    this.handler = callback;
    this.prefetcher = prefetcher;
    this.options = options;
  }
}
