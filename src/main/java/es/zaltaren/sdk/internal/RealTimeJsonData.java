package es.zaltaren.sdk.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A realtime response: a GeoJSON FeatureCollection with one feature per user location.
 */
public class RealTimeJsonData {
    public final List<RealTimeLocationJson> locations = new ArrayList<>();

    /**
     * Throws JSONException when "features" or a field a location needs is missing.
     */
    public RealTimeJsonData(JSONObject object) throws JSONException {
        JSONArray features = object.getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            locations.add(new RealTimeLocationJson(features.getJSONObject(i)));
        }
    }
}
