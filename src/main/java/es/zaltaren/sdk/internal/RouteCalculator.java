/*
 * Answers findRoute by delegating straight to the inherited searchRoute, so it throws
 * RouteNotFoundException whenever that search does.
 */
package es.zaltaren.sdk.internal;

import java.util.List;

public class RouteCalculator extends RouteFinder2 {

    public RouteCalculator(PointGraph<DefaultNode, GraphEdge2> theGraph,
                           CoordinateConverterHolder converter) {
        super(theGraph, converter);
    }

    @Override
    public List<DefaultNode> findRoute(DefaultNode start,
                                       DefaultNode end) throws RouteNotFoundException {
        return searchRoute(start, end);
    }
}
