/*
 * Planar helpers for Point2f: finding the point nearest an origin, using segment projection when
 * the set has exactly four distinct points.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.v1.Point2f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public final class GeometryUtils2 {

    public static Point2f nearestPoint(List<Point2f> points, Point2f origin) {
        List<Point2f> ordered = new ArrayList<>(points);
        Collections.sort(ordered, new DistanceComparator(origin));
        // Deduplicating after the sort keeps the nearest first. Four distinct points project the
        // origin onto the segments from the nearest point to the second and third nearest; any
        // other count returns the nearest point, and an empty list throws.
        List<Point2f> distinct = new ArrayList<>(new LinkedHashSet<>(ordered));
        if (distinct.size() != 4) {
            return distinct.get(0);
        }
        Point2f projectionA = projectOntoSegment(distinct.get(0), distinct.get(1), origin);
        Point2f projectionB = projectOntoSegment(distinct.get(0), distinct.get(2), origin);
        if (projectionA.distanceTo(origin) < projectionB.distanceTo(origin)) {
            return projectionA;
        }
        return projectionB;
    }

    public static <T extends Point2f> Point2f projectOntoSegment(T from, T to, T point) {
        double squaredLen = Math.pow(from.getX() - to.getX(), 2.0d)
                + Math.pow(from.getY() - to.getY(), 2.0d);
        if (squaredLen == 0.0d) {
            return point;
        }
        double dot = (point.getX() - from.getX()) * (to.getX() - from.getX())
                + (point.getY() - from.getY()) * (to.getY() - from.getY());
        // Clamping keeps the result on the segment; from (0,0) to (2,0) with point (3,1): dot 6,
        // squaredLen 4, t 1.5 clamped to 1, result (2,0).
        double t = Math.max(0.0d, Math.min(1.0d, dot / squaredLen));
        return new Point2f(from.getX() + t * (to.getX() - from.getX()),
                from.getY() + t * (to.getY() - from.getY()));
    }
}
