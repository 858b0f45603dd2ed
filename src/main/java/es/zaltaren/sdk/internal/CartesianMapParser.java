/*
 * Turns a JSON calibration-area description into a CartesianCalibrationArea holding its x/y points
 * plus optional building, floor, calibration and name identifiers; null or empty input yields
 * null.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CartesianMapParser implements JsonParser {
    @Override
    public Object parse(String result) throws JSONException {
        if (result == null || result.isEmpty()) {
            return null;
        }
        JSONObject root = new JSONObject(result);
        // points is required: getJSONArray throws JSONException when it is missing, and each entry
        // must have numeric x and y.
        JSONArray jsonPoints = root.getJSONArray("points");
        ArrayList<CartesianCoordinate> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++) {
            JSONObject point = jsonPoints.getJSONObject(i);
            points.add(new CartesianCoordinate(point.getDouble("x"), point.getDouble("y")));
        }
        // These four fields are optional; a missing or JSON-null value becomes null.
        String calibrationId = root.isNull("calibrationId") ? null : root.optString("calibrationId", null);
        String name = root.isNull("name") ? null : root.optString("name", null);
        String floorId = root.isNull("floorId") ? null : root.optString("floorId", null);
        String buildingId = root.isNull("buildingId") ? null : root.optString("buildingId", null);
        CartesianCalibrationArea.CartesianCalibrationAreaBuilder areaBuilder = new CartesianCalibrationArea.CartesianCalibrationAreaBuilder(buildingId, floorId, calibrationId, name);
        areaBuilder.points = points;
        return new CartesianCalibrationArea(areaBuilder);
    }
}
