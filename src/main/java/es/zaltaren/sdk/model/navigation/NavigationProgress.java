/*
 * Immutable result of one navigation update: the route step, the location placed onto the route,
 * three distances, the current and next indications, and a list of points. It is built through a
 * Builder, which can also start from an earlier progress so an update can change only some values
 * and build a new snapshot. The points list is held by reference, so a progress copied through
 * Builder shares its list with the original.
 */
package es.zaltaren.sdk.model.navigation;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.Location;

/**
 * Where the user is along the route: the location projected on it, the step, the distances left,
 * the points still to walk and the current and next indications.
 */
public class NavigationProgress {

    /**
     * Not copied; the builder's default is a fresh empty ArrayList.
     */
    private final List<Point> points;
    private final RouteStep routeStep;
    private final Location closestLocationInRoute;
    /**
     * The distances default to 0.0 when the builder never sets them, so a zero here cannot tell an
     * unset distance from a real zero.
     */
    private final double distanceToClosestRoutePoint;
    private final double distanceToGoal;
    private final double distanceToEndStep;
    private final Indication currentIndication;
    private final Indication nextIndication;

    public NavigationProgress(Builder builder) {
        points = builder.points;
        routeStep = builder.routeStep;
        closestLocationInRoute = builder.closestLocationInRoute;
        distanceToClosestRoutePoint = builder.distanceToClosestRoutePoint;
        distanceToGoal = builder.distanceToGoal;
        distanceToEndStep = builder.distanceToEndStep;
        // The builder names this value indication; here it is exposed through
        // getCurrentIndication.
        currentIndication = builder.indication;
        nextIndication = builder.nextIndication;
    }

    public final Location getClosestLocationInRoute() {
        return closestLocationInRoute;
    }

    public final double getDistanceToClosestRoutePoint() {
        return distanceToClosestRoutePoint;
    }

    public final double getDistanceToGoal() {
        return distanceToGoal;
    }

    public final double getDistanceToEndStep() {
        return distanceToEndStep;
    }

    public final Indication getCurrentIndication() {
        return currentIndication;
    }

    public final Indication getNextIndication() {
        return nextIndication;
    }

    @Override
    public String toString() {
        // points and distanceToClosestRoutePoint are left out of the text.
        return "NavigationProgress{routeStep=" + routeStep + ", closestLocationInRoute=" + closestLocationInRoute
                + ", distanceToGoal=" + distanceToGoal + ", distanceToEndStep=" + distanceToEndStep
                + ", currentIndication=" + currentIndication + ", nextIndication=" + nextIndication + '}';
    }

    /**
     * Indications start as {@link Indication#CALCULATING}.
     */
    public static final class Builder {
        private List<Point> points = new ArrayList<>();
        private RouteStep routeStep;
        private Location closestLocationInRoute;
        private double distanceToClosestRoutePoint;
        private double distanceToGoal;
        private double distanceToEndStep;
        /**
         * Both indications start as CALCULATING rather than null, so a progress built before
         * guidance is known still has non-null indications unless a caller passes null.
         */
        private Indication indication = Indication.CALCULATING;
        private Indication nextIndication = Indication.CALCULATING;

        public Builder() {
        }

        public Builder(NavigationProgress progress) {
            // Copies every field; the list and the Location, step and indication objects are
            // shared with the source progress, not duplicated.
            points = progress.points;
            routeStep = progress.routeStep;
            closestLocationInRoute = progress.closestLocationInRoute;
            distanceToClosestRoutePoint = progress.distanceToClosestRoutePoint;
            distanceToGoal = progress.distanceToGoal;
            distanceToEndStep = progress.distanceToEndStep;
            indication = progress.currentIndication;
            nextIndication = progress.nextIndication;
        }

        public Builder points(List<Point> points) {
            // Stores the caller's list itself; null is accepted and replaces the empty default.
            this.points = points;
            return this;
        }

        public Builder routeStep(RouteStep routeStep) {
            this.routeStep = routeStep;
            return this;
        }

        public Builder closestLocationInRoute(Location location) {
            this.closestLocationInRoute = location;
            return this;
        }

        public Builder distanceToClosestRoutePoint(double distance) {
            this.distanceToClosestRoutePoint = distance;
            return this;
        }

        public Builder distanceToGoal(double distanceToGoal) {
            this.distanceToGoal = distanceToGoal;
            return this;
        }

        public Builder distanceToEndStep(double distanceToEndStep) {
            this.distanceToEndStep = distanceToEndStep;
            return this;
        }

        public Builder indication(Indication indication) {
            this.indication = indication;
            return this;
        }

        public Builder nextIndication(Indication nextIndication) {
            this.nextIndication = nextIndication;
            return this;
        }

        public NavigationProgress build() {
            return new NavigationProgress(this);
        }
    }
}
