package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Computes the nearest segment from a given location in the provided graph.
 */
public class NearestEdgeFinder<V extends Point, E extends GraphEdge<V>> {

    /**
     * Result of a search. vertex is set only when the nearest point is an edge end; for an
     * interior point it is null and coordinate holds the projection. edges lists every edge that
     * reached that same coordinate.
     */
    public static class NearestEdge<V extends Point, E extends GraphEdge<V>> {

        public final V vertex;
        public final CartesianCoordinate coordinate;
        public final double distance;
        public final Collection<E> edges;

        public NearestEdge(V vertex, CartesianCoordinate coordinate, double distance, Collection<E> edges) {
            this.vertex = vertex;
            this.coordinate = coordinate;
            this.distance = distance;
            this.edges = edges;
        }
    }

    public Graph<V, E> graph;

    public NearestEdgeFinder(Graph<V, E> graph) {
        this.graph = graph;
    }

    /**
     * Finds an location in an edge at minimum distance to the provided location.
     *
     * @param position location for which we are looking for a minimum distance.
     * @return point within any edge at a minimum distance to the provided location.
     */
    public NearestEdge<V, E> findNearestEdge(Point position) {

        //Filter the edges in the same floor as our position.
        ArrayList<E> graphEdgesSameFloor = new ArrayList<>();
        // Only the from end is checked against the position's floor, so an edge is kept whenever
        // its from vertex shares that floor.
        for (E edge : graph.getEdges()) {
            if (edge.getFrom().sameFloor(position)) {
                graphEdgesSameFloor.add(edge);
            }
        }
        // No candidate edges gives null rather than an empty result, so callers must handle null.
        if (graphEdgesSameFloor.isEmpty()) {
            //No edges found in the same floor than our location.
            return null;
        }
        //Starting NearestEdge would be null (no best edge yet).
        NearestEdge<V, E> acc = null;

        //Iterates over all edges on the same floor or the position to find the minimum distance
        //to the position.
        for (E edge : graphEdgesSameFloor) {

            boolean sameBuilding = edge.getFrom().getFloorIdentifier().equals(
                edge.getTo().getFloorIdentifier());
            CartesianCoordinate nearest;
            CartesianCoordinate v = edge.getFrom().getCartesianCoordinate();
            CartesianCoordinate w = edge.getTo().getCartesianCoordinate();
            // Ends with equal floor identifiers are projected onto; otherwise the edge counts only
            // as its from vertex.
            if (sameBuilding) {
                // Projection of the position onto the segment, with its ends ordered by x, then y.
                CartesianCoordinate p = position.getCartesianCoordinate();
                CartesianCoordinate start;
                CartesianCoordinate end;
                // Ordering the ends makes the projection independent of edge direction, so edges
                // over the same segment in opposite directions yield equal coordinates and are
                // merged below.
                if (w.getX() < v.getX() || (w.getX() == v.getX() && w.getY() < v.getY())) {
                    start = w;
                    end = v;
                } else {
                    start = v;
                    end = w;
                }
                double lengthSquared = Math.pow(start.getX() - end.getX(), 2.0)
                    + Math.pow(start.getY() - end.getY(), 2.0);
                nearest = start;
                // A zero-length segment skips projection and leaves nearest at its single
                // point.
                if (lengthSquared != 0.0) {
                    // t is the projection parameter clamped to [0, 1]. Example: start (0,0), end
                    // (10,0) and position (4,3) give t = 40/100 = 0.4, nearest (4,0), distance 3;
                    // position (-2,5) clamps to t = 0, the start.
                    double t = Math.max(0.0,
                        Math.min(1.0,
                            ((p.getX() - start.getX()) * (end.getX() - start.getX())
                                + (p.getY() - start.getY()) * (end.getY() - start.getY())) / lengthSquared));
                    // Returning the end objects themselves at the clamps lets the equals checks
                    // below recognise a vertex.
                    if (t == 0.0) {
                        nearest = start;
                    } else if (t == 1.0) {
                        nearest = end;
                    } else {
                        nearest = new CartesianCoordinate(
                            start.getX() + (end.getX() - start.getX()) * t,
                            start.getY() + t * (end.getY() - start.getY()));
                    }
                }
            } else {
                nearest = v;
            }
            double distance = nearest.distanceTo(position.getCartesianCoordinate());

            //No closest edge has been found yet.
            if (acc == null) {
                // The first candidate always becomes the result; vertex is filled only when
                // nearest is one of the edge ends.
                if (nearest.equals(v)) {
                    V from = edge.getFrom();
                    CartesianCoordinate fromCart = from.getCartesianCoordinate();
                    ArrayList<E> edges = new ArrayList<>();
                    edges.add(edge);
                    acc = new NearestEdge<>(
                        from, //Position in the building of the location
                        fromCart, //Position in the floor of the location
                        distance, //Distance between the nearest location and the original location
                        edges //Edges that contain the best nearest location.
                    );
                } else if (nearest.equals(w)) {
                    V to = edge.getTo();
                    CartesianCoordinate toCart = to.getCartesianCoordinate();
                    ArrayList<E> edges = new ArrayList<>();
                    edges.add(edge);
                    acc = new NearestEdge<>(
                        to, //Position in the building of the location
                        toCart, //Position in the floor of the location
                        distance, //Distance between the nearest location and the original location
                        edges //Edges that contain the best nearest location.
                    );
                } else {
                    ArrayList<E> edges = new ArrayList<>();
                    edges.add(edge);
                    acc = new NearestEdge<>(
                        null, //Position in the building of the location
                        nearest, //Position in the floor of the location
                        distance, //Distance between the nearest location and the original location
                        edges //Edges that contain the best nearest location.
                    );
                }
                //Best match in the edge so far.
            } else if (nearest.equals(acc.coordinate)) {
                // Another edge reaching the same coordinate joins the current result, whatever its
                // distance value.
                acc.edges.add(edge);
                //Ensure we have found a better match and its the first match for the min distance.
            } else if (distance < acc.distance) {
                // Only a strictly smaller distance replaces the result, so among equal distances
                // at different points the first edge found is kept.
                if (nearest.equals(v)) {
                    V from = edge.getFrom();
                    CartesianCoordinate fromCart = from.getCartesianCoordinate();
                    ArrayList<E> edges = new ArrayList<>();
                    edges.add(edge);
                    acc = new NearestEdge<>(
                        from, //Position in the building of the location
                        fromCart, //Position in the floor of the location
                        distance, //Distance between the nearest location and the original location
                        edges //Edges that contain the best nearest location.
                    );
                } else if (nearest.equals(w)) {
                    V to = edge.getTo();
                    CartesianCoordinate toCart = to.getCartesianCoordinate();
                    ArrayList<E> edges = new ArrayList<>();
                    edges.add(edge);
                    acc = new NearestEdge<>(
                        to, //Position in the building of the location
                        toCart, //Position in the floor of the location
                        distance, //Distance between the nearest location and the original location
                        edges //Edges that contain the best nearest location.
                    );
                } else {
                    ArrayList<E> edges = new ArrayList<>();
                    edges.add(edge);
                    acc = new NearestEdge<>(
                        null, //Position in the building of the location
                        nearest, //Position in the floor of the location
                        distance, //Distance between the nearest location and the original location
                        edges //Edges that contain the best nearest location.
                    );
                }
            }
        }

        return acc;

    }
}
