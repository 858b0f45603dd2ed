/*
 * Adds three fields to the cartography BuildingInfo (an enabled flag, a SensorTriple mode and a
 * list of CoordinateGeofence markers) and provides a builder that carries them. Every setter shown
 * on the builder returns that same builder, and build() always creates an ExtendedBuildingInfo.
 * The copy constructor turns an existing info back into a builder. Builder and info read each
 * other's extension fields through static getters. containsPoint checks a Point against the floors
 * and dimensions held by the base info.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Dimensions;
import es.zaltaren.sdk.v1.ZaltarenEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExtendedBuildingInfo extends BuildingInfo {

    /**
     * Holds the extension fields as public state beside the base builder's. A new builder starts
     * with an empty markers list, a null mode and enabled set to false.
     */
    public static class BuildingInfoBuilder extends BuildingInfo.Builder {
        public List<CoordinateGeofence> markers;
        public SensorTriple mode;
        public boolean enabled;

        public BuildingInfoBuilder() {
            markers = new ArrayList<>();
        }

        /**
         * Copies the base fields through super and the extension fields through the info's static
         * getters. markers is the same list object as in prevBuildingInfo, so a change to one
         * shows in the other.
         */
        public BuildingInfoBuilder(ExtendedBuildingInfo prevBuildingInfo) {
            super(prevBuildingInfo);
            enabled = ExtendedBuildingInfo.isEnabled(prevBuildingInfo);
            mode = ExtendedBuildingInfo.getMode(prevBuildingInfo);
            markers = ExtendedBuildingInfo.getMarkers(prevBuildingInfo);
        }

        /**
         * Read by the ExtendedBuildingInfo constructor.
         */
        public static SensorTriple getMode(BuildingInfoBuilder builder) {
            return builder.mode;
        }

        public static boolean isEnabled(BuildingInfoBuilder builder) {
            return builder.enabled;
        }

        public static List getMarkers(BuildingInfoBuilder builder) {
            return builder.markers;
        }

        /**
         * These do the same as the base setters but are typed to BuildingInfoBuilder, so a chain
         * keeps access to this builder's own members.
         */
        public BuildingInfoBuilder withBuilding(Building building) {
            super.building(building);
            return this;
        }

        public BuildingInfoBuilder withFloors(Collection<Floor> floors) {
            super.floors(floors);
            return this;
        }

        public BuildingInfoBuilder withIndoorPOIs(Collection<Poi> indoorPOIs) {
            super.indoorPOIs(indoorPOIs);
            return this;
        }

        public BuildingInfoBuilder withOutdoorPOIs(Collection<Poi> outdoorPOIs) {
            super.outdoorPOIs(outdoorPOIs);
            return this;
        }

        public BuildingInfoBuilder withGeofences(Collection<Geofence> geofences) {
            super.geofences(geofences);
            return this;
        }

        public BuildingInfoBuilder withEvents(Collection<ZaltarenEvent> events) {
            super.events(events);
            return this;
        }

        /**
         * Returns this builder instead of the base result, so a chain typed as
         * BuildingInfo.Builder still ends at this class's build().
         */
        @Override
        public BuildingInfo.Builder building(Building building) {
            super.building(building);
            return this;
        }

        @Override
        public BuildingInfo.Builder events(Collection events) {
            super.events(events);
            return this;
        }

        @Override
        public BuildingInfo.Builder floors(Collection floors) {
            super.floors(floors);
            return this;
        }

        @Override
        public BuildingInfo.Builder geofences(Collection geofences) {
            super.geofences(geofences);
            return this;
        }

        @Override
        public BuildingInfo.Builder indoorPOIs(Collection indoorPOIs) {
            super.indoorPOIs(indoorPOIs);
            return this;
        }

        @Override
        public BuildingInfo.Builder outdoorPOIs(Collection outdoorPOIs) {
            super.outdoorPOIs(outdoorPOIs);
            return this;
        }

        @Override
        public BuildingInfo build() {
            return new ExtendedBuildingInfo(this);
        }
    }


    public boolean enabled;
    public SensorTriple mode;
    public List<CoordinateGeofence> markers;

    public ExtendedBuildingInfo(BuildingInfoBuilder builder) {
        //noinspection unchecked
        super(builder);
        // Mode falls back to SensorTriple.DEFAULT and is replaced only by a non-null builder mode,
        // so a builder with no mode yields DEFAULT rather than null.
        mode = mode != null ? mode : SensorTriple.DEFAULT;
        if (BuildingInfoBuilder.getMode(builder) != null) {
            mode = BuildingInfoBuilder.getMode(builder);
        }
        enabled = BuildingInfoBuilder.isEnabled(builder);
        // The info shares the builder's markers list.
        markers = BuildingInfoBuilder.getMarkers(builder);
    }

    /**
     * Read by the builder's copy constructor.
     */
    public static SensorTriple getMode(ExtendedBuildingInfo info) {
        return info.mode;
    }

    public static boolean isEnabled(ExtendedBuildingInfo info) {
        return info.enabled;
    }

    public static List getMarkers(ExtendedBuildingInfo info) {
        return info.markers;
    }

    /**
     * True for an indoor point on one of this building's floors, inside the building's dimensions.
     */
    public boolean containsPoint(Point point) {
        if (!point.isIndoor()) {
            return false;
        }
        boolean onFloor = false;
        // The |= loop visits every floor without stopping at a match. onFloor becomes true only if
        // some floor identifier equals the point's floor identifier.
        for (Floor floor : getFloors()) {
            onFloor |= floor.getIdentifier().equals(point.getFloorIdentifier());
        }
        CartesianCoordinate cartesian = point.getCartesianCoordinate();
        Dimensions dimensions = getBuilding().getDimensions();
        // Both bounds are inclusive. With width 20 and height 10, the point (20, 0) on a listed
        // floor is inside, while (20.1, 5) and (-1, 5) are outside.
        return onFloor && cartesian.getX() >= 0 && cartesian.getX() <= dimensions.getWidth()
                && cartesian.getY() >= 0 && cartesian.getY() <= dimensions.getHeight();
    }
}
