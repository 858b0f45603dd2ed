/*
 * Euclidean distance using only x and y, sqrt(dx² + dy²); for example, (0,0) to (3,4) gives 5.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

public class GeometryUtils {

    public static final Double HALF_VALUE = 0.5;

    public static double distance(CartesianCoordinate b, CartesianCoordinate p) {
        return Math.sqrt(Math.pow(b.getX() - p.getX(), 2) + Math.pow(b.getY() - p.getY(), 2));
    }
}
