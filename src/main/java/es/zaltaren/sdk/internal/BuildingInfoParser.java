/*
 * Parses a building JSON response into a MovableBuilding through its MovableBuilder. Scalar fields
 * are read with isNull checks, so a JSON null and a missing key both become null. The dimensions,
 * location and custom_fields values are JSON text and are parsed a second time. Dates use the
 * shared DateFormats.dateFormat and fall back to the Unix epoch when they are absent or
 * unparseable. A null or empty response returns null instead of a building.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BuildingInfoParser implements ResponseParser<MovableBuilding> {

    public MovableBuilding parse(String response) throws JSONException {
        MovableBuilding result = null;
        if (response != null && !response.isEmpty()) {
            JSONObject building = new JSONObject(response);
            MovableBuilding.MovableBuilder builder = new MovableBuilding.MovableBuilder();

            // The building counts as movable exactly when server_url is present and non-empty;
            // null, missing or "" all give false.
            builder.movable = !(building.isNull("server_url") ? "" : building.optString("server_url", "")).isEmpty();
            builder.withIdentifier(building.isNull("id") ? null : building.optString("id", null))
                    .withUserIdentifier(building.isNull("user_id") ? null : building.optString("user_id", null))
                    .withName(building.isNull("name") ? null : building.optString("name", null))
                    .withAddress(building.isNull("description") ? null : building.optString("description", null));

            String pictureUrl = building.isNull("picture_url") ? null : building.optString("picture_url", null);
            // An empty URL string is treated like a missing one, so no URL object is ever built
            // from "".
            builder.pictureUrl(pictureUrl == null || pictureUrl.isEmpty() ? null : new URL(pictureUrl));
            String pictureThumbUrl = building.isNull("picture_thumb_url") ? null : building.optString("picture_thumb_url", null);
            builder.pictureThumbUrl(pictureThumbUrl == null || pictureThumbUrl.isEmpty() ? null : new URL(pictureThumbUrl));
            // A missing or non-numeric rotation becomes 0 radians.
            builder.withRotation(Angle.fromRadians(building.optDouble("rotation", .0)))
                   .withInfoHtml(building.isNull("info") ? null : building.optString("info", null));

            // optString also turns a nested object into its JSON text, so both a string and an
            // object are accepted; for example {"width":10,"length":20} yields Dimensions(10, 20),
            // and a missing inner key defaults to 0.
            String dimensionsStr = building.isNull("dimensions") ? null : building.optString("dimensions", null);
            Dimensions dimensions = null;
            if (dimensionsStr != null && !dimensionsStr.isEmpty()) {
                // Malformed JSON here throws JSONException out of parse, whereas a bad date only
                // falls back to the epoch.
                JSONObject dimensionsObj = new JSONObject(dimensionsStr);
                double width = dimensionsObj.optDouble("width", .0);
                double length = dimensionsObj.optDouble("length", .0);
                dimensions = new Dimensions(width, length);
            }
            builder.dimensions(dimensions);

            String locationStr = building.isNull("location") ? null : building.optString("location", null);
            Coordinate location = null;
            if (locationStr != null && !locationStr.isEmpty()) {
                JSONObject locationObj = new JSONObject(locationStr);
                double lat = locationObj.optDouble("lat", .0);
                // The longitude key is "lng"; a missing lat or lng defaults to 0.
                double lon = locationObj.optDouble("lng", .0);
                location = new Coordinate(lat, lon);
            }
            builder.withCenter(location);

            String updatedAtStr = building.isNull("updated_at") ? null : building.optString("updated_at", null);
            // updatedAt keeps the epoch on null, empty or a ParseException.
            Date updatedDate = new Date(0L);
            if (updatedAtStr != null && !updatedAtStr.isEmpty()) {
                try {
                    updatedDate = DateFormats.dateFormat.parse(updatedAtStr);
                } catch (ParseException e) {
                    // Unparseable date: keep the Unix epoch.
                }
            }
            builder.updatedAt(updatedDate);

            String createdAtStr = building.isNull("created_at") ? null : building.optString("created_at", null);
            Date createdDate = new Date(0L);
            if (createdAtStr != null && !createdAtStr.isEmpty()) {
                try {
                    createdDate = DateFormats.dateFormat.parse(createdAtStr);
                } catch (ParseException e) {
                    // Unparseable date: keep the Unix epoch.
                }
            }
            builder.createdAt(createdDate);

            // Unlike the other fields, a null custom_fields becomes "" and so yields an empty map,
            // not null.
            String customFieldsStr = building.isNull("custom_fields") ? "" : building.optString("custom_fields", "");
            HashMap<String, String> customFieldsHash = new HashMap<>();
            if (customFieldsStr != null && !customFieldsStr.isEmpty()) {
                JSONArray customFieldsArr = new JSONArray(customFieldsStr);
                for (int i = 0; i < customFieldsArr.length(); i++) {
                    // Each element must be an object with string key and value entries, otherwise
                    // the cast or getString throws; when a key appears twice, the later value
                    // wins.
                    JSONObject customField = (JSONObject) customFieldsArr.get(i);
                    customFieldsHash.put(customField.getString("key"), customField.getString("value"));
                }
            }
            builder.customFields(customFieldsHash);

            result = new MovableBuilding(builder);
        }
        return result;
    }

}
