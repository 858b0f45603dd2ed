/*
 * Adapts a bitmap callback to a string callback. On success the bitmap is dropped and a fixed
 * message is passed on; on failure the error is first recorded on the prefetcher, then forwarded
 * unchanged.
 */
package es.zaltaren.sdk.internal;

import android.graphics.Bitmap;

import es.zaltaren.sdk.utils.Handler;

public final class PoiCategoryIconsHandler implements Handler<Bitmap> {

    public final Handler<String> handler;
    public final BuildingPrefetcher prefetcher;

    public PoiCategoryIconsHandler(Handler<String> handler, BuildingPrefetcher prefetcher) {
        this.handler = handler;
        this.prefetcher = prefetcher;
    }

    @Override
    public void onSuccess(Bitmap poiCategoryIcons) {
        handler.onSuccess("poiCategory icons obtained");
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        BuildingPrefetcher.recordError(prefetcher, error);
        handler.onFailure(error);
    }
}
