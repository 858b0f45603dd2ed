/*
 * Route point in the older Ext response shape. It holds the same position, floor, names and
 * next-level data as GeoNavigationPoint, but stores instructions as a RoutingInstructions object.
 * It has no instructionsType, oneInstructionAfter or headingFromPrevious. Gson fills it from JSON
 * keys that match the field names.
 */
package com.meldetro.dizinav.content.navigation;

import androidx.annotation.Keep;

@Keep
public class GeoNavigationPointExt {

    public final long id;
    public final double longitude;
    public final double latitude;
    public final int level;
    /**
     * Gson parses this from a nested JSON object, not from a string.
     */
    public final RoutingInstructions instructions;
    public final String name;
    public final String name2;
    public final boolean skipConnectToNext;
    public final int nextLevel;
    public final double distanceCovered;
    public final boolean isShowInList;
    public final int buildingId;

    public GeoNavigationPointExt(long id, double longitude, double latitude, int level,
                                 RoutingInstructions instructions, String name, String name2,
                                 boolean skipConnectToNext, int nextLevel, double distanceCovered,
                                 boolean isShowInList, int buildingId) {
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
        this.isShowInList = isShowInList;
        this.buildingId = buildingId;
    }

    /**
     * Uses the GeoNavigationPoint label, so log lines from both point types look the same;
     * instructions is printed through RoutingInstructions.toString.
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
                '}';
    }

}
