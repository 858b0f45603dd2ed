/*
 * Graph whose vertices are Points and whose edges are GraphEdges over those vertices.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;

public interface PointGraph<V extends Point, E extends GraphEdge<V>> extends Graph<V, E> {
}
