/*
 * Immutable bundle of a Route and the numbers that tune guidance: when the goal counts as reached,
 * when the user counts as off route, when indications change and how often they repeat. Values
 * come only from a Builder and are read through getters.
 */
package es.zaltaren.sdk.navigation;

import es.zaltaren.sdk.model.directions.Route;

/**
 * A route to navigate and the thresholds of the guidance (metres and milliseconds).
 */
public class NavigationRequest {

    private final Route route;
    private final boolean ignoreLowQualityLocations;
    private final double distanceToGoalThreshold;
    private final double outsideRouteThreshold;
    private final double distanceToIgnoreFirstIndication;
    private final double distanceToChangeFloorThreshold;
    private final double distanceToChangeIndicationThreshold;
    private final long timeToFirstIndication;
    private final long indicationsInterval;
    private final int roundIndicationsStep;
    /**
     * An int in milliseconds, unlike the two long time values; the default of 10000 is ten
     * seconds.
     */
    private final int timeToIgnoreLocationInWrongFloorDuringFloorChange;

    /**
     * Copies each builder value once, so later changes to the builder do not affect a request
     * already built.
     */
    public NavigationRequest(Builder builder) {
        route = builder.route;
        ignoreLowQualityLocations = builder.ignoreLowQualityLocations;
        distanceToGoalThreshold = builder.distanceToGoalThreshold;
        outsideRouteThreshold = builder.outsideRouteThreshold;
        distanceToIgnoreFirstIndication = builder.distanceToIgnoreFirstIndication;
        distanceToChangeFloorThreshold = builder.distanceToChangeFloorThreshold;
        distanceToChangeIndicationThreshold = builder.distanceToChangeIndicationThreshold;
        timeToFirstIndication = builder.timeToFirstIndication;
        indicationsInterval = builder.indicationsInterval;
        roundIndicationsStep = builder.roundIndicationsStep;
        timeToIgnoreLocationInWrongFloorDuringFloorChange = builder.timeToIgnoreLocationInWrongFloorDuringFloorChange;
    }

    public final Route getRoute() {
        return route;
    }

    public final boolean ignoreLowQualityLocations() {
        return ignoreLowQualityLocations;
    }

    public final double getDistanceToGoalThreshold() {
        return distanceToGoalThreshold;
    }

    public final double getOutsideRouteThreshold() {
        return outsideRouteThreshold;
    }

    public final double getDistanceToIgnoreFirstIndication() {
        return distanceToIgnoreFirstIndication;
    }

    public final double getDistanceToChangeFloorThreshold() {
        return distanceToChangeFloorThreshold;
    }

    public final double getDistanceToChangeIndicationThreshold() {
        return distanceToChangeIndicationThreshold;
    }

    public final long getTimeToFirstIndication() {
        return timeToFirstIndication;
    }

    public final long getIndicationsInterval() {
        return indicationsInterval;
    }

    public final int getRoundIndicationsStep() {
        return roundIndicationsStep;
    }

    public final int getTimeToIgnoreLocationInWrongFloorDuringFloorChange() {
        return timeToIgnoreLocationInWrongFloorDuringFloorChange;
    }

    /**
     * Starts from the guidance defaults; only the route is required.
     */
    public static final class Builder {
        /**
         * Null unless route() is called.
         */
        private Route route;
        private boolean ignoreLowQualityLocations = false;
        /**
         * Distance defaults in metres: 5 to the goal, 10 off the route, 1 to skip the first
         * indication, 10 for floor changes and 5 between indications.
         */
        private double distanceToGoalThreshold = 5;
        private double outsideRouteThreshold = 10;
        private double distanceToIgnoreFirstIndication = 1;
        private double distanceToChangeFloorThreshold = 10;
        private double distanceToChangeIndicationThreshold = 5;
        /**
         * Time defaults in milliseconds: one second before the first indication and three seconds
         * between indications.
         */
        private long timeToFirstIndication = 1000;
        private long indicationsInterval = 3000;
        private int roundIndicationsStep = 1;
        private int timeToIgnoreLocationInWrongFloorDuringFloorChange = 10000;

        /**
         * This is the only setter, so every request built through this builder carries the default
         * thresholds above and differs only in its route.
         */
        public Builder route(Route route) {
            this.route = route;
            return this;
        }

        public NavigationRequest build() {
            return new NavigationRequest(this);
        }
    }
}
