package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.utils.Handler;

import java.util.Collection;
import java.util.List;

/**
 * Callback that merges category-decorated POIs into the existing collection.
 */
public class CollectionMergeCallback extends DelegatingHandler<List<Poi>> {

    public final BuildingPoisCallback parent;
    public final Collection<PoiCategory> elements;

    public CollectionMergeCallback(BuildingPoisCallback parent, Handler<Collection<Poi>> delegate,
                                   Collection<PoiCategory> elements) {
        super(delegate);
        this.parent = parent;
        this.elements = elements;
    }

    @Override
    public void onSuccess(List<Poi> categorizedPois) {
        // The categories given at construction are attached to the fetched POIs. The result goes to the
        // parent's callbackHandler, not to the delegate passed to the superclass.
        Collection<Poi> merged = CommunicationManagerImpl.attachCategoriesToPois(
                parent.repository, elements, categorizedPois);
        parent.callbackHandler.onSuccess(merged);
    }
}
