/*
 * Checks Point's conversions on one fixed building: a geographic coordinate yields building
 * coordinates, and a building coordinate yields a geographic one. The centre and round-trip cases
 * fix the origin and scale. The 90° case fixes which way the rotation turns.
 */
package es.zaltaren.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import es.zaltaren.sdk.internal.MovableBuilding;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

/**
 * Points convert between geographic and building coordinates through the building's centre, size
 * and rotation, as the parsers, routes and positioning use them.
 */
public class CoordinateConversionTest {

    private static Building building(double rotationDegrees) {
        return new MovableBuilding.MovableBuilder()
                .withIdentifier("7")
                .withCenter(new Coordinate(32.0800, 34.7900))
                .withDimensions(new Dimensions(120, 80))
                .withRotation(Angle.fromDegrees(rotationDegrees))
                .withUpdatedAt(new Date(0))
                .build();
    }

    @Test
    public void centreIsTheMiddleOfTheBuildingAndPointsRoundTrip() {
        // A 30° rotation keeps the round trip away from the trivial unrotated case.
        Building building = building(30);
        Point centre = new Point(building, "1", building.getCenter());
        // The geographic centre lands at (60, 40), half of 120 by 80, so building coordinates
        // start at a corner, not at the centre.
        assertEquals(60, centre.getCartesianCoordinate().getX(), 1e-6);
        assertEquals(40, centre.getCartesianCoordinate().getY(), 1e-6);

        Point indoor = new Point(building, "1", new CartesianCoordinate(10, 75));
        Point back = new Point(building, "1", indoor.getCoordinate());
        assertEquals(10, back.getCartesianCoordinate().getX(), 1e-4);
        assertEquals(75, back.getCartesianCoordinate().getY(), 1e-4);
        assertEquals("7", back.getBuildingIdentifier());
    }

    @Test
    public void rotationTurnsTheXAxisCounterClockwiseFromEast() {
        Building building = building(90);
        // 0.001 degrees of longitude east of the centre, about 94 m at this latitude.
        Point east = new Point(building, "0", new Coordinate(32.0800, 34.7910));
        // The expected east offset is about 94.2 m: 0.001° in radians, times cos(32.08°), times a
        // 6371008.8 m sphere. At a 1e-6 tolerance this only matches a conversion that scales
        // longitude the same way.
        double metres = Math.toRadians(0.001) * Math.cos(Math.toRadians(32.08)) * 6371008.8;
        assertEquals(60, east.getCartesianCoordinate().getX(), 1e-6);
        // At 90° a point due east keeps x at 60 and moves to negative y.
        assertEquals(40 - metres, east.getCartesianCoordinate().getY(), 1e-6);
    }
}
