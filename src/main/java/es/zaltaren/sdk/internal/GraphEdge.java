/*
 * Edge between two points, exposing both endpoints and a boxed Double weight.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;

public interface GraphEdge<V extends Point> {
    V getFrom();

    V getTo();

    Double getWeight();
}
