/*
 * Places the GPS fix in the building's own frame through a CoordinateConverter built from its
 * dimensions, center and rotation, then measures how far that point lies outside the rectangle
 * spanning (0,0) to (width, height).
 */
package es.zaltaren.sdk.internal;

import android.location.Location;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

/**
 * Distance in metres from a GPS fix to a building's rectangle: 0 inside it, and Float.MAX_VALUE
 * when there is no building.
 */
public final class BuildingDistanceCalculator {

    public static float distanceToBuilding(Building building, Location location) {
        if (building == null || building.getCenter() == null || building.getDimensions() == null) {
            return Float.MAX_VALUE;
        }
        CoordinateConverter converter = new CoordinateConverter(building.getDimensions(),
                building.getCenter(), building.getRotation());
        CartesianCoordinate point = converter.toCartesianCoordinate(
                new Coordinate(location.getLatitude(), location.getLongitude()));
        // Gives the excess past the nearer edge, or 0 within the span: with width 40, x 45 gives
        // dx 5 and x -3 gives 3; outside a corner, dx 3 and dy 4 give a distance of 5.
        double dx = Math.max(0, Math.max(-point.getX(), point.getX() - building.getDimensions().getWidth()));
        double dy = Math.max(0, Math.max(-point.getY(), point.getY() - building.getDimensions().getHeight()));
        return (float) Math.hypot(dx, dy);
    }
}
