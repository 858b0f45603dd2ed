/*
 * On success, treats the result as a list, merges it with the stored items through
 * CommunicationManagerImpl.attachCategoriesToPois, and hands the merged result to the request's
 * own handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.Collection;
import java.util.List;

public class CollectionCallback extends DelegatingHandler {
    public final CollectionRequest request;
    public final Collection items;

    public CollectionCallback(CollectionRequest collectionRequest, Handler handler, Collection collection) {
        super(handler);
        this.request = collectionRequest;
        this.items = collection;
    }

    @Override
    public void onSuccess(Object obj) {
        // Unchecked cast: a result that is not a List throws ClassCastException.
        List list = (List) obj;
        this.request.handler.onSuccess(CommunicationManagerImpl.attachCategoriesToPois(this.request.manager, this.items, list));
    }
}
