/*
 * Builds the upload JSON in one pass over the holders. For each holder it writes a properties
 * object from the stored position, adds the indoor and outdoor keys only when those parts exist,
 * and appends the found items. It then wraps everything as a Point feature. The after timestamp
 * and volatile flag given to the constructor go on the top-level object beside the features.
 */
package es.zaltaren.sdk.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The body of a realtime upload: a GeoJSON FeatureCollection with one feature per stored position,
 * in the shape RealTimeJsonData reads back (id, [latitude, longitude], time, floor_id, yaw,
 * local_coordinates), with the rest of the stored row and its found items in the properties.
 */
public class RealtimeRequestBody {
    /**
     * Both values are copied into the top-level object as they are; toJson does not filter the
     * holders by afterTimestamp.
     */
    public final long afterTimestamp;
    public final boolean volatileData;

    public RealtimeRequestBody(long afterTimestamp, boolean volatileData) {
        this.afterTimestamp = afterTimestamp;
        this.volatileData = volatileData;
    }

    public String toJson(List<RealtimeHolder> holders) throws JSONException {
        // A new formatter is made on each call, so concurrent calls never share one
        // SimpleDateFormat. It formats in the device's default time zone, and Locale.ROOT keeps
        // the output independent of the user's locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ", Locale.ROOT);
        JSONArray features = new JSONArray();
        for (RealtimeHolder holder : holders) {
            RealtimePosition position = holder.getRealtimePosition();
            // The timestamp goes out twice, as raw epoch milliseconds under timestamp and
            // formatted under time. A NaN or infinite double passed to put raises JSONException,
            // which toJson passes on.
            JSONObject properties = new JSONObject()
                    .put("position_id", position.positionId)
                    .put("user_email", position.userEmail)
                    .put("session_id", position.sessionId)
                    .put("timestamp", position.timestamp)
                    .put("time", timeFormat.format(new Date(position.timestamp)))
                    .put("provider", position.provider)
                    .put("accuracy", position.accuracy)
                    .put("bearing", position.bearingDegrees)
                    .put("yaw", position.bearingRadians)
                    .put("quality", position.quality)
                    .put("bearing_quality", position.bearingQuality);
            // Without an indoor part these four keys are absent. A null building or floor id also
            // leaves its key out, because put with null removes the key.
            if (position.indoor != null) {
                properties.put("building_id", position.indoor.buildingId)
                        .put("floor_id", position.indoor.floorId)
                        .put("cartesian_bearing", position.indoor.cartesianBearingDegrees)
                        .put("local_coordinates", new JSONArray().put(position.indoor.x).put(position.indoor.y));
            }
            if (position.outdoor != null) {
                properties.put("closest_building_id", position.outdoor.buildingId)
                        .put("snr", (double) position.outdoor.snr);
            }
            // found_items is always present: it is an empty array when entries is empty or null.
            JSONArray foundItems = new JSONArray();
            if (holder.entries != null) {
                for (RealtimeFoundItem item : holder.entries) {
                    // putOpt skips a null x or y, so an item without a local position has no x or
                    // y key.
                    foundItems.put(new JSONObject().put("id", item.id).put("type", item.type)
                            .put("lat", item.latitude).put("long", item.longitude)
                            .putOpt("x", item.positionX).putOpt("y", item.positionY));
                }
            }
            properties.put("found_items", foundItems);
            // The feature id is the device id, so all features from one device share it; the
            // position's own id travels in properties as position_id.
            features.put(new JSONObject()
                    .put("type", "Feature")
                    .put("id", position.deviceId)
                    .put("geometry", new JSONObject().put("type", "Point")
                            .put("coordinates", new JSONArray().put(position.latitude).put(position.longitude)))
                    .put("properties", properties));
        }
        return new JSONObject()
                .put("type", "FeatureCollection")
                .put("after_timestamp", afterTimestamp)
                .put("volatile", volatileData)
                .put("features", features)
                .toString();
    }
}
