/*
 * Treats two points as nearby only when their Cartesian distance is strictly below
 * Constants.HALF_VALUE and both points are on the same floor.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

public class PointProximity {

    public static boolean arePointsNearby(Point p1, Point p2) {
        CartesianCoordinate coordinate1 = p1.getCartesianCoordinate();
        CartesianCoordinate coordinate2 = p2.getCartesianCoordinate();
        return coordinate1.distanceTo(coordinate2) < Constants.HALF_VALUE &&
                p1.sameFloor(p2);
    }
}
