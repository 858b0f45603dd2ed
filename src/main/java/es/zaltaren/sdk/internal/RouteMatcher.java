package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteStep;

/**
 * Places a position on a route: a projection farther than maxDistance means the user left it.
 */
public class RouteMatcher {

    /**
     * A position matched on the route: the step it is on and the distances from the projected
     * point to that step's end and to the goal.
     */
    public static class RouteMatch {
        public final CoordinateConverter converter;
        public final RouteProjector.Projection projection;
        public final RouteStep step;
        public final double distanceToEndStep;
        public final double distanceToGoal;

        /**
         * The first step (in route order) that reaches the projected point is the current one.
         */
        public RouteMatch(CoordinateConverter converter, RouteProjector.Projection projection) {
            this.converter = converter;
            this.projection = projection;
            this.step = projection.segments.get(0);
            this.distanceToEndStep = projection.point.distanceTo(step.getTo().getCartesianCoordinate());
            this.distanceToGoal = distanceToEndStep + step.getDistanceToGoal() - step.getDistance();
        }
    }

    public final RouteProjector projector;
    public final CoordinateConverter converter;
    public final double maxDistance;

    public RouteMatcher(Route route, CoordinateConverter converter, double maxDistance) {
        this.projector = new RouteProjector(route.getSteps());
        this.converter = converter;
        this.maxDistance = maxDistance;
    }
}
