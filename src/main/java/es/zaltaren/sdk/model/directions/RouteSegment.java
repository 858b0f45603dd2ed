package es.zaltaren.sdk.model.directions;

import android.os.Parcelable;

import java.util.List;

import es.zaltaren.sdk.internal.PointListParcel;
import es.zaltaren.sdk.model.cartography.Point;

/**
 * The part of a route on one floor, as the points to draw.
 */
public abstract class RouteSegment implements Parcelable {

    public static RouteSegment create(String floorIdentifier, List<Point> points) {
        return new PointListParcel(floorIdentifier, points);
    }

    public abstract String getFloorIdentifier();

    public abstract List<Point> getPoints();
}
