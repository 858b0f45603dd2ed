/*
 * Immutable holder for a route in the new-API server shape. Gson fills it in NavigationPathLoader,
 * and NavigationPathBuilder.createPath converts it into a NavigationPath. Points are grouped by
 * floor level in pointsOfFloors, and the loader treats a null source, destination or
 * pointsOfFloors as no route.
 */
package com.meldetro.dizinav.content.navigation;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class GeoNavigationPath {

    public final GeoNavigationPoint source;
    public final GeoNavigationPoint destination;
    /**
     * The JSON object keys are floor level numbers, which Gson parses into Integer keys; each list
     * holds that floor's points.
     */
    public final Map<Integer, List<GeoNavigationPoint>> pointsOfFloors;
    public final double distance;
    public final double floorDelta;
    public final boolean isSameSide;

    public GeoNavigationPath(GeoNavigationPoint source,
                             GeoNavigationPoint destination,
                             Map<Integer, List<GeoNavigationPoint>> pointsOfFloors,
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
        return "GeoNavigationPath{" +
                "source=" + source +
                ", destination=" + destination +
                ", pointsOfFloors=" + pointsOfFloors +
                ", distance=" + distance +
                ", floorDelta=" + floorDelta +
                ", isSameSide=" + isSameSide +
                '}';
    }

}
