package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.Collection;

/**
 * Takes the first POI collection, then asks the repository for the building's POIs. Both go to a
 * CollectionMergeCallback.
 */
public class BuildingPoisCallback
        extends DelegatingHandler<Collection<PoiImpl>> {

    public final String buildingId;
    public final CacheProvider provider;
    public final CommunicationManagerImpl repository;
    public final Handler callbackHandler;

    public BuildingPoisCallback(final CommunicationManagerImpl repository,
                                final Handler realRequestHandler, final String buildingId,
                                final CacheProvider provider, final Handler callbackHandler) {
        super(realRequestHandler);
        this.repository = repository;
        this.buildingId = buildingId;
        this.provider = provider;
        this.callbackHandler = callbackHandler;
    }

    @Override
    public void onSuccess(Collection<PoiImpl> result) {
        // The first result is passed on as cache together with this handler and callbackHandler.
        final Collection<PoiImpl> cache = result;
        repository.getRepository().getBuildingPois(buildingId, provider.getSettings(),
                new CollectionMergeCallback(this, callbackHandler, cache));
    }

}
