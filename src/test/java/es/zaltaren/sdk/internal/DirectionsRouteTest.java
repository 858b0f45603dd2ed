/*
 * Builds a four-node graph with one tagged edge and asks one DirectionsCalculator for the route
 * from A to C three times in a row, checking where the first step goes and the distance it reports
 * to the goal. A second test builds two floors with no edge between them and expects the
 * restrictions exception. Every node comes from the helpers below, so all of them sit in building
 * "7" with an empty geographic coordinate, and the asserted distances follow from their Cartesian
 * positions alone.
 */
package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import es.zaltaren.sdk.directions.DirectionsModifier;
import es.zaltaren.sdk.directions.DirectionsOptions;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.directions.TagModifier;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

/**
 * A route over a small graph: the shortest path, and a detour when its edge carries an avoided tag.
 */
public class DirectionsRouteTest {

    /**
     * Puts the node on floor "1", so every route in the first test stays on a single floor.
     */
    private static DefaultNode node(int id, double x, double y) {
        return node(id, "1", x, y);
    }

    /**
     * The node's Point carries only a Cartesian position; the geographic part is Coordinate.EMPTY.
     */
    private static DefaultNode node(int id, String floor, double x, double y) {
        return new DefaultNode(id, new Point("7", floor, Coordinate.EMPTY, new CartesianCoordinate(x, y)));
    }

    /**
     * The cast after identifier is what gives the chain access to dimensions and center, since
     * identifier does not return Building.Builder.
     */
    private static Building building() {
        return ((Building.Builder) new Building.Builder().identifier("7"))
                .dimensions(new Dimensions(50, 50)).center(new Coordinate(40.0, -3.0)).build();
    }

    /** A(0,0)-B(10,0)-C(10,10), 20 m, and the detour A-E(0,30)-C, about 62 m; A-B tagged "stairs". */
    private static DirectionsCalculator calculator() {
        // E at (0,30) makes the detour clearly longer: A-E is 30 and E-C is hypot(10,20) ≈ 22.36,
        // about 52.36 against 20 through B.
        DefaultNode a = node(1, 0, 0), b = node(2, 10, 0), c = node(3, 10, 10), e = node(4, 0, 30);
        List<String> none = Collections.emptyList();
        // The index gets both the edge list and the node list. Only the A-B edge carries a tag, so
        // avoiding "stairs" leaves exactly one route.
        GraphIndex graph = new GraphIndex(Arrays.asList(
                new GraphEdge2(a, b, true, Collections.singletonList("stairs")),
                new GraphEdge2(b, c, true, none),
                new GraphEdge2(a, e, true, none),
                new GraphEdge2(e, c, true, none)), Arrays.asList(a, b, c, e));
        // The same index fills all three slots of the SensorTriple.
        return DirectionsCalculator.create(building(), new SensorTriple(graph, graph, graph));
    }

    /** From A to C. */
    private static List<RouteStep> route(DirectionsCalculator calculator, DirectionsOptions options) throws Exception {
        // The endpoints are fresh nodes with A's and C's ids and coordinates, not the objects
        // stored in the graph.
        DirectionsRequest request = new DirectionsRequest.Builder()
                .from(new Point(node(1, 0, 0)), null).to(new Point(node(3, 10, 10))).options(options).build();
        // calculate returns a map, and its "steps" entry holds the route's steps; the cast is
        // unchecked because of that map.
        @SuppressWarnings("unchecked")
        List<RouteStep> steps = (List<RouteStep>) calculator.calculate(request).get("steps");
        return steps;
    }

    @Test
    public void shortestPathAndTheDetourAroundAnAvoidedTagThenTheShortestAgain() throws Exception {
        DirectionsCalculator calculator = calculator();
        List<RouteStep> steps = route(calculator, new DirectionsOptions.Builder().build());
        // Two steps, A to B and then B to C. The first step's distance to goal is the whole route,
        // 10 + 10 = 20.
        assertEquals(2, steps.size());
        assertEquals(new CartesianCoordinate(10, 0), steps.get(0).getTo().getCartesianCoordinate());
        assertEquals(20.0, steps.get(0).getDistanceToGoal(), 1e-9);

        DirectionsModifier avoidStairs = new DirectionsModifier.Builder()
                .action(DirectionsModifier.Actions.AVOID)
                .tags(Collections.singletonList(new TagModifier.Builder().tag("stairs").build())).build();
        // The avoid modifier drops the edge tagged "stairs", which leaves only the path through E.
        steps = route(calculator, new DirectionsOptions.Builder().avoidModifier(avoidStairs).build());
        assertEquals(new CartesianCoordinate(0, 30), steps.get(0).getTo().getCartesianCoordinate());
        // 30 + √(10² + 20²) = 30 + 22.36 ≈ 52.36, the detour's full length measured from A.
        assertEquals(30 + Math.hypot(10, 20), steps.get(0).getDistanceToGoal(), 1e-9);

        // the graph is shared by the requests that follow: the next one without the modifier takes the stairs again
        steps = route(calculator, new DirectionsOptions.Builder().build());
        // B is the first stop again, so the avoided tag did not carry over into this request.
        assertEquals(new CartesianCoordinate(10, 0), steps.get(0).getTo().getCartesianCoordinate());
    }

    /** With both floors in the graph but nothing joining them, the route fails on its restrictions, not for want of a graph. */
    @Test(expected = DirectionsCalculator.RestrictionsUnsatisfiedException.class)
    public void floorsWithNoLinkBetweenThemFailOnTheRestrictions() throws Exception {
        // Floor "1" holds A-B and floor "2" holds C-D, with no edge joining the two floors.
        DefaultNode a = node(1, "1", 0, 0), b = node(2, "1", 10, 0), c = node(3, "2", 0, 0), d = node(4, "2", 10, 0);
        List<String> none = Collections.emptyList();
        GraphIndex graph = new GraphIndex(Arrays.asList(new GraphEdge2(a, b, true, none), new GraphEdge2(c, d, true, none)),
                Arrays.asList(a, b, c, d));
        // No options are given, so no modifier plays any part in this failure.
        DirectionsRequest request = new DirectionsRequest.Builder().from(new Point(a), null).to(new Point(c)).build();
        DirectionsCalculator.create(building(), new SensorTriple(graph, graph, graph)).calculate(request);
    }
}
