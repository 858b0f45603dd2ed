package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.communication.CommunicationConfig;
import es.zaltaren.sdk.utils.Handler;

/**
 * Fetches the account's buildings with the call's network options.
 */
public class FetchBuildingsTask implements Runnable {

    public final CommunicationManagerImpl manager;
    public final CommunicationConfig configuration;
    public final Handler handler;

    public FetchBuildingsTask(CommunicationManagerImpl manager, CommunicationConfig configuration, Handler handler) {
        this.manager = manager;
        this.configuration = configuration;
        this.handler = handler;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        BuildingFetcher repository = manager.repository;
        repository.fetchBuildings(new CacheProvider(configuration).buildSettings(),
                new RepositoryCallback(repository, handler));
    }
}
