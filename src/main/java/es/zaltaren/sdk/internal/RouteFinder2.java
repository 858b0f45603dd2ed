/*
 * Base for route finders over a PointGraph of DefaultNode nodes and GraphEdge2 edges, with a
 * shared Dijkstra search and point projection. projectPoint snaps a Point to the nearest edge,
 * splitting that edge and replacing the graph field with the rebuilt graph. searchRoute copies
 * whatever graph is current into a Hipster graph and runs Dijkstra on it. So a projected node can
 * only be reached if projectPoint runs before searchRoute. Failures appear as
 * RouteNotFoundException or ProjectionException, both subclasses of RoutingException.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;

import java.util.List;
import es.usc.citius.hipster.algorithm.Algorithm;
import es.usc.citius.hipster.algorithm.Hipster;
import es.usc.citius.hipster.graph.GraphSearchProblem;
import es.usc.citius.hipster.graph.HashBasedHipsterGraph;
import es.usc.citius.hipster.graph.HipsterMutableGraph;
import es.usc.citius.hipster.model.Node;

/**
 * Base class for route finders.
 */
public abstract class RouteFinder2 {

    /**
     * Not final, because projectPoint swaps in a rebuilt GraphIndex whenever it splits an edge.
     */
    public PointGraph<DefaultNode, GraphEdge2> graph;
    public final CoordinateConverterHolder projection;

    /**
     * Constructor of a RouteFinder.
     *
     * @param graph             plain street graph.
     * @param coordinateConvert coordinate converter.
     */
    public RouteFinder2(final PointGraph<DefaultNode, GraphEdge2> graph, final CoordinateConverterHolder coordinateConvert) {
        this.graph = graph;
        this.projection = coordinateConvert;
    }

    /**
     * Implement route search here.
     *
     * @param from starting point.
     * @param to   end point.
     * @return list of nodes from start to end.
     */
    public abstract List<DefaultNode> findRoute(final DefaultNode from, final DefaultNode to) throws RouteNotFoundException;

    /**
     * Reads this.graph at call time and casts it to GraphIndex to get its edges. Each edge is
     * copied with its weight as the search cost, so a weight changed through setWeight steers the
     * result instead of the distance.
     */
    public List<DefaultNode> searchRoute(final DefaultNode from, final DefaultNode to) throws RouteNotFoundException {
        PointGraph<DefaultNode, GraphEdge2> myGraph = this.graph;
        GraphSearchProblem.FromVertex searchStart = GraphSearchProblem.startingFrom(from);

        // Copy every edge of the graph into the search library's graph, weighted by the edge weight
        HipsterMutableGraph searchGraph = new HashBasedHipsterGraph<>();
        for (GraphEdge edge : ((GraphIndex) myGraph).getEdges()) {
            searchGraph.add(edge.getFrom());
            searchGraph.add(edge.getTo());
            double weight = edge.getWeight();
            searchGraph.connect(edge.getFrom(), edge.getTo(), weight);
        }
        Algorithm.SearchResult searchResult = Hipster.createDijkstra(searchStart.in(searchGraph).takeCostsFromEdges().build()).search(to);

        List<DefaultNode> result;
        // The search only found a route if it ended at the requested node
        if (((Node) searchResult.getGoalNode()).state() != to) {
            // The goal state is compared by reference, so to must be the very node object held in
            // the graph. An equal copy counts as no route.
            result = null;
        } else {
            result = (List<DefaultNode>) searchResult.getOptimalPaths().get(0);
        }

        if (result == null) {
            throw new RouteNotFoundException("Search algorithm didn't found any route between required points");
        }
        return result;
    }

    /**
     * Returns the nearest vertex when one is reported. Otherwise it splits the nearest edges at
     * the projected coordinate and returns a new node with id -1, on the floor of the first edge's
     * first vertex.
     */
    public final DefaultNode projectPoint(final Point point) throws ProjectionException {
        PointGraph<DefaultNode, GraphEdge2> myGraph = this.graph;
        NearestEdgeFinder<DefaultNode, GraphEdge2> nearestEdgeFinder = new NearestEdgeFinder<>(myGraph);
        NearestEdgeFinder.NearestEdge nearestEdge = nearestEdgeFinder.findNearestEdge(point);

        DefaultNode wrappedStartNode;

        if (nearestEdge != null) {
            wrappedStartNode = (DefaultNode) nearestEdge.vertex;
            // When there is neither a vertex nor any edge, the null vertex is returned without
            // error.
            if (nearestEdge.vertex == null && !nearestEdge.edges.isEmpty()) {
                final Point startProjectedNode = new Point(this.projection.identifier, ((GraphEdge2) nearestEdge.edges.iterator().next()).getVertex1().getFloorIdentifier(), this.projection.converter.toCoordinate(nearestEdge.coordinate), nearestEdge.coordinate);
                wrappedStartNode = new DefaultNode(-1, startProjectedNode);
                final PointGraph<DefaultNode, GraphEdge2> currentGraph = this.graph;
                final GraphIndex.GraphBuilder builderg = new GraphIndex.GraphBuilder(currentGraph);

                // Split each nearest edge in two at the projected point
                for (final Object edge : nearestEdge.edges) {
                    final GraphEdge2 existentEdge = (GraphEdge2) edge;
                    builderg.nodes.add(wrappedStartNode);
                    // A nearest edge missing from the builder aborts the split with
                    // IllegalArgumentException before this.graph is replaced.
                    if (!builderg.edges.remove(existentEdge)) {
                        throw new IllegalArgumentException("existentEdge wasn't found in this graph");
                    }

                    // The constructor recomputes each half's distance from the node coordinates
                    // and sets the weight to it. An edge from (0,0) to (10,0) split at (4,0)
                    // becomes edges of 4 and 6, both keeping the old accessibility and tags.
                    builderg.edges.add(new GraphEdge2(existentEdge.getVertex1(), wrappedStartNode, existentEdge.accessible, existentEdge.tags));
                    builderg.edges.add(new GraphEdge2(wrappedStartNode, existentEdge.getVertex2(), existentEdge.accessible, existentEdge.tags));
                }
                this.graph = new GraphIndex(builderg);
            }
        } else {
            throw new ProjectionException("Couldn't project start route request points in the building path");
        }
        return wrappedStartNode;
    }

    public abstract static class RoutingException extends Exception {

        public RoutingException(String message) {
            super(message);
        }
    }

    public static class RouteNotFoundException extends RoutingException {

        public RouteNotFoundException(String message) {
            super(message);
        }
    }


    public static class ProjectionException extends RoutingException {

        public ProjectionException(String message) {
            super(message);
        }
    }

}
