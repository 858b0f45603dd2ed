/*
 * Calibration area variant whose points are held as Cartesian coordinates. The area takes its
 * points from the builder, and the builder's copy constructor takes them back from an existing
 * area. Both transfers go through static getPoints helpers with raw List return types, which is
 * why both constructors carry unchecked suppressions.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.CalibrationArea;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.List;

public class CartesianCalibrationArea extends CalibrationArea {

    public final List<CartesianCoordinate> points;

    @SuppressWarnings("unchecked")
    public CartesianCalibrationArea(CartesianCalibrationAreaBuilder builder) {
        super(builder);
        points = CartesianCalibrationAreaBuilder.getPoints(builder);
    }

    public static class CartesianCalibrationAreaBuilder extends CalibrationArea.Builder {

        public List<CartesianCoordinate> points;

        public CartesianCalibrationAreaBuilder(String buildingIdentifier, String floorIdentifier,
                                                      String calibrationIdentifier, String name) {
            super(buildingIdentifier, floorIdentifier, calibrationIdentifier, name);
        }

        @SuppressWarnings("unchecked")
        public CartesianCalibrationAreaBuilder(CartesianCalibrationArea cartesianCalibrationArea) {
            super(cartesianCalibrationArea);
            points = CartesianCalibrationArea.getPoints(cartesianCalibrationArea);
        }

        /**
         * Overridden only to narrow the return type, so chained calls keep the Cartesian builder;
         * the list itself is handed to the superclass builder.
         */
        @Override
        public CartesianCalibrationAreaBuilder points(List<? extends Point> points) {
            super.points(points);
            return this;
        }

        @Override
        public CalibrationArea build() {
            // Declared to return the base CalibrationArea, so callers that need the Cartesian
            // fields must cast.
            return new CartesianCalibrationArea(this);
        }

        /**
         * The raw List return type lets callers assign it to a typed list without a cast.
         */
        public static List getPoints(CartesianCalibrationAreaBuilder builder) {
            return builder.points;
        }
    }

    public static List getPoints(CartesianCalibrationArea area) {
        return area.points;
    }

}
