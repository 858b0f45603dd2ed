package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;

import java.util.Collection;

/**
 * Simple graph abstraction
 * @param <V> The node type
 * @param <E> The edge type
 */
public interface Graph<V extends Point, E extends GraphEdge<V>> {
    /**
     * Wildcard return types let implementations expose collections of V or E subtypes.
     */
    Collection<? extends V> getNodes();
    Collection<? extends E> getEdges();
}
