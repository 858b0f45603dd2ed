/*
 * Holds a route segment's floor identifier and point list, rejecting either one when null so that
 * toString, equals and hashCode can use both fields without checks. Equality accepts any
 * RouteSegment and reads the other side through its getters.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.RouteSegment;

import java.util.List;

public abstract class AbstractRouteSegment extends RouteSegment {
    public final String floorIdentifier;
    public final List<Point> points;

    public AbstractRouteSegment(
        String floorIdentifier,
        List<Point> points) {
        if (floorIdentifier == null) {
            throw new NullPointerException("Null floorIdentifier");
        }
        this.floorIdentifier = floorIdentifier;
        if (points == null) {
            throw new NullPointerException("Null points");
        }
        // The list reference is stored as given, so later changes made by the caller show through
        // getPoints, equals and hashCode.
        this.points = points;
    }

    @Override
    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    @Override
    public List<Point> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "RouteSegment{"
            + "floorIdentifier=" + floorIdentifier + ", "
            + "points=" + points
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matching on the RouteSegment base type lets segments of different subclasses compare
        // equal when their floor and points match.
        if (o instanceof RouteSegment) {
            RouteSegment that = (RouteSegment) o;
            return (this.floorIdentifier.equals(that.getFloorIdentifier()))
                && (this.points.equals(that.getPoints()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 before each XOR, so the floor hash and the points hash enter in a
        // fixed order, and only the fields that equals compares are used.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= floorIdentifier.hashCode();
        h$ *= 1000003;
        h$ ^= points.hashCode();
        return h$;
    }
}
