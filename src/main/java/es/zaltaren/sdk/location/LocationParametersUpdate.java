/*
 * Holds an immutable snapshot of parameter changes, filled through Builder and fixed by build().
 * The constructor copies both lists out of the builder, so a builder reused after build() does not
 * alter updates already made. Builder(update) copies the other way, to derive a changed update
 * from an existing one.
 */
package es.zaltaren.sdk.location;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Point;

/**
 * A change applied to a running positioning: the building, a route that bounds the locations, or
 * the devices whose realtime locations are followed.
 */
public class LocationParametersUpdate {

    private final String buildingIdentifier;
    private final boolean locationDelimitedByRoute;
    /**
     * This is a primitive, so an update built without routeId() carries route 0.
     */
    private final int routeId;
    private final List<Point> routePoints;
    private final boolean updateDevicesToFollow;
    private final List<String> devicesToFollow;

    public LocationParametersUpdate(Builder builder) {
        buildingIdentifier = builder.buildingIdentifier;
        locationDelimitedByRoute = builder.locationDelimitedByRoute;
        routeId = builder.routeId;
        // Copies the builder's list, so later addRoutePoints calls on the same builder leave this
        // update unchanged.
        routePoints = new ArrayList<>(builder.routePoints);
        updateDevicesToFollow = builder.updateDevicesToFollow;
        devicesToFollow = new ArrayList<>(builder.devicesToFollow);
    }

    public final String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public final boolean isLocationDelimitedByRoute() {
        return locationDelimitedByRoute;
    }

    public final int getRouteId() {
        return routeId;
    }

    public final List<Point> getRoutePoints() {
        return routePoints;
    }

    /**
     * Whether this update replaces the followed devices (then nothing else is applied).
     */
    public final boolean getUpdateDevicesToFollow() {
        return updateDevicesToFollow;
    }

    public final List<String> getDevicesToFollow() {
        return devicesToFollow;
    }

    @Override
    public String toString() {
        return "LocationParametersUpdate{buildingIdentifier='" + buildingIdentifier + "', locationDelimitedByRoute="
                + locationDelimitedByRoute + ", routeId=" + routeId + ", routePoints=" + routePoints
                + ", updateDevicesToFollow=" + updateDevicesToFollow + ", devicesToFollow=" + devicesToFollow + '}';
    }

    public static final class Builder {
        private String buildingIdentifier;
        private boolean locationDelimitedByRoute;
        private int routeId;
        private final List<Point> routePoints = new ArrayList<>();
        private boolean updateDevicesToFollow;
        private final List<String> devicesToFollow = new ArrayList<>();

        public Builder() {
        }

        /**
         * Copies every field and the contents of both lists, so changes made through this builder
         * never reach the source update.
         */
        public Builder(LocationParametersUpdate update) {
            buildingIdentifier = update.buildingIdentifier;
            locationDelimitedByRoute = update.locationDelimitedByRoute;
            routeId = update.routeId;
            routePoints.addAll(update.routePoints);
            updateDevicesToFollow = update.updateDevicesToFollow;
            devicesToFollow.addAll(update.devicesToFollow);
        }

        public Builder routeId(int routeId) {
            this.routeId = routeId;
            return this;
        }

        /**
         * Appends to the points already held, including any taken from a source update. A null
         * list throws NullPointerException from addAll.
         */
        public Builder addRoutePoints(List<Point> routePoints) {
            this.routePoints.addAll(routePoints);
            return this;
        }

        /**
         * Each call returns a new update with its own list copies, so one builder can produce
         * several independent updates.
         */
        public LocationParametersUpdate build() {
            return new LocationParametersUpdate(this);
        }
    }
}
