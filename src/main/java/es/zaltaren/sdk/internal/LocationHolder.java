/*
 * Immutable holder that pairs a Location with a building identifier and an optional float.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Location;

public class LocationHolder {

    public static LocationHolder fromLocation(Location location) {
        // The factory reads the building identifier from the location itself and leaves the float
        // null.
        return new LocationHolder(location, location.getBuildingIdentifier(), null);
    }

    public final Location location;
    public final Float nullableValue;
    public final String buildingIdentifier;

    public LocationHolder(Location location, String buildingIdentifier, Float nullableValue){
        this.location = location;
        this.buildingIdentifier = buildingIdentifier;
        this.nullableValue = nullableValue;
    }
}
