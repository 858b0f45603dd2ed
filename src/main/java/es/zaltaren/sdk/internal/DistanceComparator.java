/*
 * Orders points by ascending distance to a fixed origin, so sorting with it puts the nearest point
 * first; equal distances compare as 0.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.v1.Point2f;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Point2f> {
    public final Point2f origin;

    public DistanceComparator(Point2f point2f) {
        this.origin = point2f;
    }

    @Override // java.util.Comparator
    public int compare(Point2f first, Point2f second) {
        return Double.compare(first.distanceTo(this.origin), second.distanceTo(this.origin));
    }
}
