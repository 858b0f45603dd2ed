package model;

import android.content.Context;
import android.widget.Toast;

import com.meldetro.dizinav.content.PointOfInterest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POI as the server gives it (/api/pois/{id}): its name, English name, image and the position of
 * its first entrance (0, 0 and level 0 when it has none).
 */
public class PoiLocation extends PointOfInterest {

    PoiLocation(JSONObject poi) throws JSONException {
        super(Long.parseLong(poi.getString("id")), poi.getString("name"), poi.optString("englishName"),
                poi.optString("imageUrl", poi.optString("logoUrl")), entrance(poi, "longitude"),
                entrance(poi, "latitude"), (int) entrance(poi, "level"));
    }

    private static double entrance(JSONObject poi, String key) {
        JSONArray entrances = poi.optJSONArray("entrances");
        JSONObject first = entrances == null ? null : entrances.optJSONObject(0);
        return first == null ? 0 : first.optDouble(key, 0);
    }

    /** The POI in the server's answer, or null (with a message) when it cannot be read. */
    public static PoiLocation parse(String json, Context context) {
        try {
            return new PoiLocation(new JSONObject(json));
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            Toast.makeText(context, "Cannot parse server response", Toast.LENGTH_SHORT).show();
            return null;
        }
    }
}
