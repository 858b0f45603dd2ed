/*
 * Handles the result of a bitmap fetch during a building prefetch. On success it does not use the
 * bitmap; it starts a category icon fetch through SdkState.apiClient and hands that result to
 * PoiCategoryIconsHandler with the same handler and prefetcher. On failure it records the error on
 * the prefetcher first and then forwards it to the handler.
 */
package es.zaltaren.sdk.internal;

import android.graphics.Bitmap;

import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.utils.Handler;

public final class PoiIconHandler implements Handler<Bitmap> {

    public final PoiCategory category;
    public final NetworkSettings settings;
    public final Handler<String> handler;
    public final BuildingPrefetcher prefetcher;

    public PoiIconHandler(PoiCategory category, NetworkSettings settings,
                   Handler<String> handler, BuildingPrefetcher prefetcher) {
        this.category = category;
        this.settings = settings;
        this.handler = handler;
        this.prefetcher = prefetcher;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        // fetch the category icon
        SdkState.apiClient.fetchPoiCategoryIcon(category, true, settings,
                new PoiCategoryIconsHandler(handler, prefetcher), new BitmapDecoder());
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        BuildingPrefetcher.recordError(prefetcher, error);
        handler.onFailure(error);
    }
}
