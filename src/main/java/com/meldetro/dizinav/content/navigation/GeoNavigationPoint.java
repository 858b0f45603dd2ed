/*
 * One point of a new-API route: its position and floor, its display names, and the instruction
 * text shown at it, along with data on where the route goes next. Gson fills the final fields from
 * JSON keys of the same names. NavigationPathBuilder turns these points into the NavigationPoints
 * held per floor by NavigationPath.
 */
package com.meldetro.dizinav.content.navigation;

import androidx.annotation.Keep;

@Keep
public class GeoNavigationPoint {

    public final long id;
    public final double longitude;
    public final double latitude;
    public final int level;
    /**
     * Plain instruction text in this shape, unlike the RoutingInstructions object in
     * GeoNavigationPointExt.
     */
    public final String instructions;
    public final String name;
    public final String name2;
    /**
     * Per-point flag, copied from the JSON, that marks whether the drawn line continues to the
     * next point.
     */
    public final boolean skipConnectToNext;
    /**
     * Level number of the floor the route continues on from this point.
     */
    public final int nextLevel;
    /**
     * Distance along the route up to this point, as sent by the server.
     */
    public final double distanceCovered;
    public final int instructionsType;
    public final boolean isShowInList;
    public final int buildingId;
    public final String oneInstructionAfter;
    public final double headingFromPrevious;

    public GeoNavigationPoint(long id, double longitude, double latitude, int level,
                              String instructions, String name, String name2,
                              boolean skipConnectToNext, int nextLevel, double distanceCovered,
                              int instructionsType, boolean isShowInList, int buildingId,
                              String oneInstructionAfter, double headingFromPrevious) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.level = level;
        this.instructions = instructions;
        this.name = name;
        this.name2 = name2;
        this.skipConnectToNext = skipConnectToNext;
        this.nextLevel = nextLevel;
        this.distanceCovered = distanceCovered;
        this.instructionsType = instructionsType;
        this.isShowInList = isShowInList;
        this.buildingId = buildingId;
        this.oneInstructionAfter = oneInstructionAfter;
        this.headingFromPrevious = headingFromPrevious;
    }

    /**
     * Leaves out instructionsType, isShowInList and buildingId, and prints nextLevel in quotes.
     */
    @Override
    public String toString() {
        return "GeoNavigationPoint{" +
                "id=" + id +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", level=" + level +
                ", instructions='" + instructions + '\'' +
                ", name='" + name + '\'' +
                ", name2='" + name2 + '\'' +
                ", skipConnectToNext=" + skipConnectToNext +
                ", nextLevel='" + nextLevel + '\'' +
                ", distanceCovered=" + distanceCovered +
                ", oneInstructionAfter=" + oneInstructionAfter +
                ", headingFromPrevious=" + headingFromPrevious +
                '}';
    }

}
