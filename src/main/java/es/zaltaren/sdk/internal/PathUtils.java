/*
 * Walks the list in order and sums distanceTo between the Cartesian coordinates of each
 * consecutive pair, so three points add two distances. An empty or single-point list returns 0.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.List;

public class PathUtils {

    public static float computePathLength(List<? extends Point> points) {
        if (points.isEmpty()) return 0;
        float pathLength = 0;
        CartesianCoordinate startCoordinate = points.get(0).getCartesianCoordinate();
        for (int i = 1; i < points.size(); i++) {
            CartesianCoordinate endCoordinate = points.get(i).getCartesianCoordinate();
            pathLength += startCoordinate.distanceTo(endCoordinate);
            startCoordinate = endCoordinate;
        }
        return pathLength;
    }
}
