/*
 * Turns four points into route steps, then folds those steps into indications. The steps carry
 * each step's distance to the goal. The indications merge consecutive straight steps and report
 * the final turn separately.
 */
package es.zaltaren.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import es.zaltaren.sdk.internal.IndicationBuilder;
import es.zaltaren.sdk.internal.RouteStepsBuilder;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

/**
 * A route's points become steps with their distances to the goal, each turn an indication, and
 * straight steps fold into the indication before them.
 */
public class DirectionsIndicationTest {

    private static Point point(double x, double y) {
        // Each point is given only building coordinates, in building "7" and floor "1"; the
        // geographic coordinate is left empty.
        return new Point("7", "1", Coordinate.EMPTY, new CartesianCoordinate(x, y));
    }

    @Test
    public void stepsCarryDistancesAndStraightStepsFoldIntoOneIndication() {
        // Four points give three steps with ids from 1. The first step's distance to the goal sums
        // 10 + 10 + 10 = 30, and the last step's is its own 10.
        List<RouteStep> steps = RouteStepsBuilder.buildSteps(
                Arrays.asList(point(0, 0), point(10, 0), point(20, 0), point(20, 10)));
        assertEquals(3, steps.size());
        assertEquals(1, steps.get(0).getId());
        assertEquals(30.0, steps.get(0).getDistanceToGoal(), 1e-9);
        assertEquals(10.0, steps.get(2).getDistanceToGoal(), 1e-9);

        // The map is keyed by the points' floor identifier "1".
        List<Indication> chunked = new IndicationBuilder().buildIndications(steps, Collections.singletonMap("1", 0), null);
        assertEquals(2, chunked.size());
        assertEquals(Indication.Action.GO_AHEAD, chunked.get(0).getIndicationType());
        // Steps 1 and 2 both run along +x, so they fold into one GO_AHEAD of 10 + 10 = 20.
        assertEquals(20.0, chunked.get(0).getDistance(), 1e-9);
        assertEquals(1, chunked.get(0).getStepIdxOrigin());
        assertEquals(2, chunked.get(0).getStepIdxDestination());
        // Turning from +x to +y at (20, 0) is a left turn with y pointing up.
        assertEquals(Indication.Action.TURN_LEFT, chunked.get(1).getIndicationType());
    }
}
