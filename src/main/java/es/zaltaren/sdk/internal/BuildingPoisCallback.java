package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.utils.Handler;

import java.util.Collection;
import java.util.List;

/**
 * Takes the POI categories, then asks the repository for the building's POIs. Both go to a
 * CollectionMergeCallback.
 */
public class BuildingPoisCallback
        extends DelegatingHandler<List<PoiCategory>> {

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
    public void onSuccess(List<PoiCategory> result) {
        // The categories are passed on together with this handler and callbackHandler.
        final Collection<PoiCategory> cache = result;
        repository.repository.getBuildingPois(buildingId, provider.buildSettings(),
                new CollectionMergeCallback(this, callbackHandler, cache));
    }

}
