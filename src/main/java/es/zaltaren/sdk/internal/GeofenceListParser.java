/*
 * Turns a JSON array of geofences into CoordinateGeofence objects, passing each element to
 * GeofenceJsonParser through JsonListParser.
 */
package es.zaltaren.sdk.internal;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;

public final class GeofenceListParser implements ResponseParser<List<? extends CoordinateGeofence>> {
    public GeofenceListParser() {
    }

    @Override
    public List<CoordinateGeofence> parse(String json) throws JSONException {
        // Null or empty input gives null, not an empty list. A JSONException from malformed text
        // reaches the caller.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            JsonListParser parser = new JsonListParser(new GeofenceJsonParser());
            return parser.parse(json);
        }
    }
}
