/*
 * Passes a fetched list of floors, together with the items given at construction, to
 * FloorMatcher.resolveFloor. On failure resolveFloor is not called.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.List;

public class ListResultHandler3 implements Handler {

    public final FloorMatcher owner;
    public final List items;

    @Override
    public void onSuccess(Object data) {
        List floors = (List) data;
        owner.resolveFloor(floors, items);
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {

    }

    public ListResultHandler3(FloorMatcher owner, List items) {
        this.owner = owner;
        this.items = items;
    }

}
