/*
 * Runnable posted by fetchPoiCategories that builds a CacheProvider from the config and asks the
 * repository for POI categories. CategoryDownloadCallback, wrapped in a RepositoryCallback, then
 * delivers them to the handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.communication.CommunicationConfig;
import es.zaltaren.sdk.utils.Handler;

public class PoiCategoriesFetchTask implements Runnable {

    public final CommunicationManagerImpl manager;
    public final CommunicationConfig config;
    public final Handler handler;

    public PoiCategoriesFetchTask(CommunicationManagerImpl manager, CommunicationConfig config, Handler handler) {
        this.manager = manager;
        this.config = config;
        this.handler = handler;
    }

    @Override
    public void run() {
        CacheProvider cacheProvider = new CacheProvider(config);
        BuildingFetcher repository = manager.repository;
        // One provider feeds both the request settings and the callback, and the handler fills
        // both of the callback's handler slots.
        repository.fetchPoiCategories(cacheProvider.buildSettings(),
                new RepositoryCallback(repository,
                        new CategoryDownloadCallback(manager, handler, cacheProvider, handler)));
    }
}
