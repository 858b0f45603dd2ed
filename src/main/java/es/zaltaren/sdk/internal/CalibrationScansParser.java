/*
 * Turns a JSON document with a "scans" array into a list of CalibrationScans, one for each array
 * element. Each element supplies a calibration_id and three coordinate lists under the keys gt,
 * wifi and ble, all built by parseCoordinates.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.calibration.CalibrationScans;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for calibration scans containing ground truth, wifi and ble coordinates.
 */
public class CalibrationScansParser implements JsonParser
{

    @Override
    public Object parse(final String json) throws JSONException
    {
        // A null or empty input gives null rather than an empty list.
        if (json == null || json.isEmpty())
        {
            return null;
        }
        final JSONObject jsonObject = new JSONObject(json);
        final ArrayList<CalibrationScans> factorsList = new ArrayList<>();

        // getJSONArray throws JSONException when "scans" is missing or is not an array, so a
        // document without it fails as a whole.
        final JSONArray scansArray = jsonObject.getJSONArray("scans");
        for (int i = 0; i < scansArray.length(); i++)
        {
            final JSONObject scansJaon = scansArray.getJSONObject(i);
            final String calibrationId = scansJaon.getString("calibration_id");
            final List<CartesianCoordinate> gt = parseCoordinates(scansJaon, "gt");
            final List<CartesianCoordinate> wifi = parseCoordinates(scansJaon, "wifi");
            final List<CartesianCoordinate> ble = parseCoordinates(scansJaon, "ble");
            factorsList.add(new CalibrationScans(calibrationId, gt, wifi, ble));
        }
        return factorsList;
    }

    /**
     * An absent or non-array key gives null, while an empty array gives an empty list. Each
     * element needs numeric x and y, or a JSONException is thrown. For example,
     * {"gt":[{"x":1,"y":2}]} gives one coordinate (1.0, 2.0) for gt and null for wifi and ble.
     */
    public final List<CartesianCoordinate> parseCoordinates(final JSONObject parent, final String key) throws JSONException
    {
        final ArrayList<CartesianCoordinate> coordinates = new ArrayList<>();
        JSONArray gtArray = parent.optJSONArray(key);
        if (gtArray == null) return null;
        for (int i = 0; i < gtArray.length(); i++)
        {
            final JSONObject coordinateJson = gtArray.getJSONObject(i);
            final double x = coordinateJson.getDouble("x");
            final double y = coordinateJson.getDouble("y");
            coordinates.add(new CartesianCoordinate(x, y));
        }
        return coordinates;
    }
}
