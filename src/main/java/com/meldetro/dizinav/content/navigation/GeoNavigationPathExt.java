/*
 * Route holder for the older Ext response, used when the new API is disabled. It matches
 * GeoNavigationPath except that its points are GeoNavigationPointExt, which carry structured
 * RoutingInstructions. NavigationPathBuilder.createPathExt converts it into a NavigationPath.
 */
package com.meldetro.dizinav.content.navigation;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class GeoNavigationPathExt {

    public final GeoNavigationPointExt source;
    public final GeoNavigationPointExt destination;
    /**
     * Keyed by floor level, which Gson parses from the JSON object's keys; a null map makes the
     * loader return no route.
     */
    public final Map<Integer, List<GeoNavigationPointExt>> pointsOfFloors;
    public final double distance;
    public final double floorDelta;
    public final boolean isSameSide;

    public GeoNavigationPathExt(GeoNavigationPointExt source,
                                GeoNavigationPointExt destination,
                                Map<Integer, List<GeoNavigationPointExt>> pointsOfFloors,
                                double distance, double floorDelta, boolean isSameSide) {
        this.source = source;
        this.destination = destination;
        this.pointsOfFloors = pointsOfFloors;
        this.distance = distance;
        this.floorDelta = floorDelta;
        this.isSameSide = isSameSide;
    }

    @Override
    public String toString() {
        return "GeoNavigationPathExt{" +
                "source=" + source +
                ", destination=" + destination +
                ", pointsOfFloors=" + pointsOfFloors +
                ", distance=" + distance +
                ", floorDelta=" + floorDelta +
                ", isSameSide=" + isSameSide +
                '}';
    }
}
