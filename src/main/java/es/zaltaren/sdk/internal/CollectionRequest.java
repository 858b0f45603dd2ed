package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.utils.Handler;

import java.util.List;

/**
 * Takes the POI categories, then asks the repository for the building's outdoor POIs; a
 * CollectionCallback gives each POI its category.
 */
public class CollectionRequest extends DelegatingHandler<List<PoiCategory>> {

    public final CommunicationManagerImpl manager;
    public final String buildingId;
    public final CacheProvider provider;

    public CollectionRequest(CommunicationManagerImpl manager, Handler handler, String buildingId,
                             CacheProvider provider, Handler failureHandler) {
        super(handler);
        this.manager = manager;
        this.buildingId = buildingId;
        this.provider = provider;
    }

    @Override
    public void onSuccess(List<PoiCategory> categories) {
        manager.repository.getOutdoorPois(buildingId, provider.buildSettings(),
                new CollectionCallback(this, handler, categories));
    }
}
