/*
 * Turns an ordered list of route points into RouteStep objects. It walks the points from last to
 * first, so each step can read the distances already summed for the steps after it.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.RouteStep;

import java.util.Arrays;
import java.util.List;

public class RouteStepsBuilder {
    /**
     * The array holds size - 1 steps, so a single point yields an empty list and the list must not
     * be empty. For points A, B and C, steps[0] goes from A to B with id 1 and steps[1] goes from
     * B to C with id 2.
     */
    public static List<RouteStep> buildSteps(List<? extends Point> points) {
        int stepIndex = points.size() - 1;
        RouteStep[] steps = new RouteStep[points.size() - 1];
        RouteStep step = null;
        for (int i = points.size() - 1; i >= 0; i--) {
            Point point = points.get(i);

            // Each step gets id + 1, so the step stored at slot k has id k + 1.
            int id = step == null ? stepIndex : step.getId() - 2;

            double distance = step == null ? 0 :
                    point.getCartesianCoordinate().distanceTo(step.getFrom().getCartesianCoordinate());

            double distanceToGoal = (step == null) ? 0 : step.getDistanceToGoal();

            Double distanceToFloorChange =
                    null;
            // If the later step changes floor, the distance to the change is this step's own
            // length. Otherwise a known later value is carried back and grown by this step's
            // distance, and it stays null when no later floor change is known.
            if (step != null && !step.getFrom().getFloorIdentifier().isEmpty()&& !step.getTo().getFloorIdentifier().isEmpty() && !step.getFrom().getFloorIdentifier().equals(step.getTo().getFloorIdentifier())){
                distanceToFloorChange=distance;
            } else if (step != null && step.getDistanceToFloorChange() != null) {
                Double stepDistanceToFloorChange = step.getDistanceToFloorChange();
                distanceToFloorChange = stepDistanceToFloorChange + distance;
            }
            step = new RouteStep
                    .Builder()
                    .from(point)
                    .to(step == null ? null : step.getFrom())
                    .id(id + 1)
                    .isLast(distanceToGoal == 0.0)
                    .distance(distance)
                    .distanceToEnd(distanceToGoal + distance)
                    .distanceToFloorChange(distanceToFloorChange)
                    .build();

            // The step built from the final point gets id size and is left out of the result.
            if (id < stepIndex) { // the step built from the last point has no slot
                steps[id] = step;
            }
        }
        return Arrays.asList(steps);
    }
}
