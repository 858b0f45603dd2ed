/*
 * Holds one point of a route: its projected map location, floor level, optional
 * RoutingInstructions, two names and the fields that link it to the next floor. Two constructors
 * build route points, with or without oneInstructionAfter and headingFromPrevious. A third builds
 * a bare location-and-level point, and a fourth reads a place from a JSON object. Equality depends
 * only on level and location.
 */
package com.meldetro.dizinav.content.navigation;

import android.graphics.PointF;

import androidx.annotation.Keep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NavigationPoint {
    public final long id;
    public final PointF location;
    /**
     * longitude and latitude are set only by the JSON constructor, from its first entrance.
     */
    public double longitude;
    public double latitude;
    public int level;
    public int levelClickedOn;
    public final RoutingInstructions instructions;
    public final String name;
    public final String name2;
    public int index;
    public int buildingId;
    public final boolean skipConnectToNext;
    public final double distanceCovered;
    public int nextLevel;
    public boolean isShowInList;
    public String imageUrl;

    public String oneInstructionAfter;
    public double headingFromPrevious;

    /**
     * nextLevel only means something when skipConnectToNext is true. Otherwise Integer.MIN_VALUE
     * is returned as the marker for no next level; for example, skipConnectToNext false with
     * nextLevel 3 gives Integer.MIN_VALUE.
     */
    public int getNextLevel(){
        return skipConnectToNext ? nextLevel : Integer.MIN_VALUE;
    }

    @Override
    public String toString() {
        return "NavigationPoint{" +
                "id=" + id +
                ", latitude=" + location.x+
                ", latitude=" + location.y +
                ", level=" + level +
                ", instructions='" + instructions + '\'' +
                ", name='" + name + '\'' +
                ", name2='" + name2 + '\'' +
                ", skipConnectToNext='" + skipConnectToNext + '\'' +
                ", nextLevel='" + nextLevel + '\'' +
                ", distanceCovered=" + distanceCovered +
                '}';
    }

    /**
     * Leaves oneInstructionAfter null and headingFromPrevious 0. NavigationPathBuilder uses this
     * form for the Ext points.
     */
    public NavigationPoint(long id, PointF location, int level, RoutingInstructions instructions,
                           String name, String name2, boolean skipConnectToNext, int nextLevel,
                           double distanceCovered, boolean isShowInList, int buildingId) {
        this.id = id;
        this.location = location;
        this.level = level;
        this.name = name;
        this.name2 = name2;
        this.skipConnectToNext = skipConnectToNext;
        this.nextLevel = nextLevel;
        this.distanceCovered = distanceCovered;
        this.instructions = instructions;
        this.isShowInList = isShowInList;
        this.buildingId = buildingId;
    }

    /**
     * This is the form NavigationPathBuilder uses for points that may carry instructions.
     */
    public NavigationPoint(long id, PointF location, int level, RoutingInstructions instructions,
                           String name, String name2, boolean skipConnectToNext, int nextLevel,
                           double distanceCovered, boolean isShowInList, int buildingId, String oneInstructionAfter, double headingFromPrevious) {
        this.id = id;
        this.location = location;
        this.level = level;
        this.name = name;
        this.name2 = name2;
        this.skipConnectToNext = skipConnectToNext;
        this.nextLevel = nextLevel;
        this.distanceCovered = distanceCovered;
        this.instructions = instructions;
        this.isShowInList = isShowInList;
        this.buildingId = buildingId;
        this.oneInstructionAfter = oneInstructionAfter;
        this.headingFromPrevious = headingFromPrevious;
    }

    /**
     * Only level and the exact PointF coordinates are compared, so two points with different ids
     * or names at the same spot and level are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof NavigationPoint))
            return false;

        NavigationPoint p = (NavigationPoint) obj;
        return level == p.level && location.equals(p.location);
    }

    /**
     * id is 0, there are no names or instructions, and skipConnectToNext is true. nextLevel is
     * never assigned, so getNextLevel returns 0.
     */
    public NavigationPoint(PointF location, int level) {
        this.id = 0;
        this.location = location;
        this.level = level;
        this.name = null;
        this.name2 = null;
        this.skipConnectToNext = true;

        this.instructions = null;

        this.distanceCovered = 0;
    }

    /**
     * name, englishName and id are required: getString/getLong throw JSONException if any is
     * missing. logoUrl is optional, and optString gives an empty string when it is absent.
     */
    public NavigationPoint(JSONObject object, PointF location) throws JSONException {
        // These reads run before any other field is set, so a missing key throws at once.
        this.name = object.getString("name");
        this.name2 = object.getString("englishName");
        this.id = object.getLong("id");

        this.location = location;
        this.imageUrl = object.optString("logoUrl");
        JSONArray entrances = object.optJSONArray("entrances");
        // Only the first entrance is read. With no entrances, or an empty array, the coordinates
        // and level stay 0.
        if(entrances != null && entrances.length() != 0){
            longitude = entrances.getJSONObject(0).getDouble("longitude");
            latitude = entrances.getJSONObject(0).getDouble("latitude");
            level = entrances.getJSONObject(0).getInt("level");
        }

        this.instructions = null;
        // skipConnectToNext is true and nextLevel is never set, so getNextLevel returns 0 even
        // when the entrance gives another level.
        this.skipConnectToNext = true;
        this.distanceCovered = 0;
    }
}
