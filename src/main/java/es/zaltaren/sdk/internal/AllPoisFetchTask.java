/*
 * Runnable that fetches every POI available to the user on the manager's worker thread. It turns
 * the config's network options into request options and builds a cached JSON-list request whose
 * items are parsed by PoiParser. It then enqueues that request on the repository's request queue,
 * and the result reaches the handler through a ListResultHandler wrapped in a RepositoryCallback.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.communication.CommunicationConfig;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.utils.Handler;

public class AllPoisFetchTask implements Runnable {

    public final CommunicationManagerImpl manager;
    public final CommunicationConfig config;
    public final Handler handler;

    public AllPoisFetchTask(CommunicationManagerImpl manager, CommunicationConfig config, Handler handler) {
        this.manager = manager;
        this.config = config;
        this.handler = handler;
    }

    @Override
    public void run() {
        NetworkOptions options = config == null ? null : config.getNetworkOptions();
        BuildingFetcher repository = manager.repository;
        NetworkOptionsData.Builder builder = new NetworkOptionsData.Builder();
        NetworkOptionsData requestOptions = new NetworkOptionsData(builder).applyOptions(options);
        ListResultHandler resultHandler = new ListResultHandler(manager, handler, handler);
        // Formats to "all_pois/all_pois.json", a fixed path with no building segment, unlike the
        // per-building fetches.
        String path = String.format("%s/%s", "all_pois", "all_pois.json");
        repository.cacheManager.checkInitialized();
        ExecutorConfig reader = new ExecutorConfig();
        PoiParser poiParser = new PoiParser();
        JsonListParser listParser = new JsonListParser<>(poiParser);
        CachedResourceFetcher request = new CachedResourceFetcher<>(repository.client, ApiEndpoints.POIS, path,
                repository.cacheManager.metadataCache, reader, listParser, "fetchAllUserPois");
        // No building scopes this request, so the argument array is empty where the floors and
        // events fetches pass the building ID.
        repository.requestQueue.enqueue(requestOptions, new RepositoryCallback(repository, resultHandler), request,
                new String[0], repository.context);
    }
}
