/*
 * A geofence that also carries a list of coordinates, built with a builder subclass. The builder
 * starts with an empty list, and it can be seeded from an existing geofence so that a copy can be
 * edited and rebuilt.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.Collections;
import java.util.List;

public class CoordinateGeofence extends Geofence {
    public List<Coordinate> coordinates;

    public CoordinateGeofence(final CoordinateGeofenceBuilder builder) {
        super(builder);
        // If the builder's list is null, the field keeps its default of null. Otherwise the
        // builder's list object is assigned directly, so the geofence and the builder share the
        // same list.
        if (CoordinateGeofenceBuilder.getCoordinates(builder) != null) {
            coordinates = CoordinateGeofenceBuilder.getCoordinates(builder);
        }
    }

    public List<Coordinate> getCoordinates() {
        return coordinates;
    }

    public static final class CoordinateGeofenceBuilder extends Geofence.Builder {
        public List<Coordinate> coordinates = Collections.emptyList();

        @Override
        public Geofence build() {
            return new CoordinateGeofence(this);
        }

        public CoordinateGeofenceBuilder() {
        }

        /**
         * Takes both the base fields and the very same coordinate list from the given geofence, so
         * changes made to that list show in both.
         */
        public CoordinateGeofenceBuilder(CoordinateGeofence geofence) {
            super(geofence);
            coordinates = geofence.getCoordinates();
        }

        public static List<Coordinate> getCoordinates(CoordinateGeofenceBuilder builder) {
            return builder.coordinates;
        }
    }
}
