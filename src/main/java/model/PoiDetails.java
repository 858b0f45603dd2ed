/*
 * Reads one POI's details page from a server JSON answer. parse builds the object through the
 * private constructor, which first lets PoiLocation read the id, names, image and first entrance,
 * then copies the seven detail texts. Every field is final and set only there, so an instance
 * never changes after parsing.
 */
package model;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the POI details page shows: the POI's place (PoiLocation) with its phone, website,
 * building, floor, ward, opening hours and description (HTML); absent texts are empty.
 */
public class PoiDetails extends PoiLocation {
    private final String phone;
    private final String website;
    private final String building;
    private final String floor;
    private final String ward;
    private final String openHours;
    private final String description;

    /**
     * optString gives an empty string for a missing key, so only the superclass's id and name
     * reads can make this constructor fail.
     */
    private PoiDetails(JSONObject poi) throws JSONException {
        super(poi);
        phone = poi.optString("phone");
        website = poi.optString("website");
        building = poi.optString("building");
        floor = poi.optString("floor");
        ward = poi.optString("ward");
        openHours = poi.optString("openHours");
        description = poi.optString("description");
    }

    /**
     * Returns null after a toast when the text is not JSON, lacks id or name, or has a non-numeric
     * id, so callers must check for null.
     */
    public static PoiDetails parse(String json, Context context) {
        try {
            return new PoiDetails(new JSONObject(json));
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            Toast.makeText(context, "Cannot parse server response", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getBuilding() {
        return building;
    }

    public String getFloor() {
        return floor;
    }

    public String getWard() {
        return ward;
    }

    public String getOpenHours() {
        return openHours;
    }

    public String getDescription() {
        return description;
    }
}
