/*
 * Handles a category download result. When the cache's network settings ask for image preloading,
 * two icon variants of each category are fetched with a no-op handler, so their results are
 * discarded. The category list is then passed to callbackHandler, not to the delegate given to the
 * superclass.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.utils.Handler;

import java.util.List;

/**
 * Callback wrapper for category download that also pre-loads category images.
 */
public class CategoryDownloadCallback extends DelegatingHandler<List<PoiCategory>> {

    public final CommunicationManagerImpl manager;
    public final CacheProvider cache;
    public final Handler<List<PoiCategory>> callbackHandler;

    public CategoryDownloadCallback(CommunicationManagerImpl manager, Handler<List<PoiCategory>> delegate,
                                    CacheProvider cache, Handler<List<PoiCategory>> callbackHandler) {
        super(delegate);
        this.manager = manager;
        this.cache = cache;
        this.callbackHandler = callbackHandler;
    }

    @Override
    public void onSuccess(List<PoiCategory> categories) {
        if (cache.buildSettings().getPreloadImages()) {
            for (PoiCategory category : categories) {
                BuildingFetcher communicationManager = manager.repository;
                NetworkSettings settings = cache.buildSettings();
                // The boolean selects one of the two icon variants; each fetch reads its payload
                // into bytes through a new ByteArrayParser.
                communicationManager.fetchPoiCategoryIcon(category, true, settings, Handler.EMPTY_HANDLER,
                        new ByteArrayParser());
                communicationManager.fetchPoiCategoryIcon(category, false, settings, Handler.EMPTY_HANDLER,
                        new ByteArrayParser());
            }
        }

        callbackHandler.onSuccess(categories);
    }
}
