/*
 * Reads one realtime feature object: id, geometry coordinates (index 0 as latitude, 1 as
 * longitude), and the properties time, yaw, local_coordinates and an optional floor_id. Any
 * missing required key makes the constructor throw JSONException.
 */
package es.zaltaren.sdk.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeLocationJson {
    public final String deviceId;
    public final String floorId;
    public final double latitude;
    public final double localX;
    public final double localY;
    public final double longitude;
    public final String time;
    public final double yaw;

    public RealTimeLocationJson(JSONObject object) throws JSONException {
        this.deviceId = object.getString("id");
        JSONArray coordinates = object.getJSONObject("geometry").getJSONArray("coordinates");
        this.latitude = coordinates.getDouble(0);
        this.longitude = coordinates.getDouble(1);
        JSONObject properties = object.getJSONObject("properties");
        String time = properties.getString("time");
        this.time = time;
        // optString turns an absent floor_id into an empty string, which RealTimeDataMapper treats
        // as no floor.
        String floorId = properties.optString("floor_id");
        this.floorId = floorId;
        double yaw = properties.getDouble("yaw");
        this.yaw = yaw;
        JSONArray localCoordinates = properties.getJSONArray("local_coordinates");
        double localX = localCoordinates.getDouble(0);
        this.localX = localX;
        double localY = localCoordinates.getDouble(1);
        this.localY = localY;
    }

    @Override
    public String toString() {
        // The summary leaves out deviceId and time.
        return "User{latitude=" + this.latitude + ", longitude=" + this.longitude + ", x=" + this.localX + ", y=" + this.localY + ", yaw=" + this.yaw + ", floorId='" + this.floorId + "'}";
    }
}
