package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.communication.CommunicationConfig;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.utils.Handler;

/**
 * Fetches every POI visible to the user, across all buildings, through a cached request. Run on
 * the manager's worker thread.
 */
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
        // A null config gives null network options.
        NetworkOptions options = config == null ? null : config.getNetworkOptions();
        BuildingFetcher repository = manager.repository;
        RequestOptions.Builder builder = new RequestOptions.Builder();
        RequestOptions requestOptions = new RequestOptions(builder).withNetworkOptions(options);
        ListResultHandler resultHandler = new ListResultHandler(manager, handler, handler);
        // The path resolves to "all_pois/all_pois.json".
        String path = String.format("%s/%s", "all_pois", "all_pois.json");
        SessionManager sessionManager = repository.sessionManager;
        CacheKeys.Key cacheKey = CacheKeys.ALL_POIS;
        ApiConfigProvider apiConfigProvider = (ApiConfigProvider) repository.apiConfigProvider;
        // The API config must be initialised before apiConfig is read.
        apiConfigProvider.ensureInitialized();
        ApiConfig apiConfig = apiConfigProvider.apiConfig;
        HttpResponseReader reader = new HttpResponseReader();
        PoiParser poiParser = new PoiParser();
        JsonListParser listParser = new JsonListParser<>(poiParser);
        CachedRequest request = new CachedRequest<>(sessionManager, cacheKey, path, apiConfig, reader, listParser,
                "fetchAllUserPois");
        repository.requestManager.execute(requestOptions, new RepositoryCallback(repository, resultHandler), request,
                new String[0], repository.dispatcher);
    }
}
