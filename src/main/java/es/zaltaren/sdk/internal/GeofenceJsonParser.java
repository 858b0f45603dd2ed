/*
 * Turns a JSON response into a geofence built with CoordinateGeofence's builder. It reads the
 * description, floor, polygon coordinates, identifiers, dates, custom fields, name, code and
 * building id. An empty response yields null. Missing or null string fields become empty strings,
 * while the dates and custom fields pass null on to their own parsers.
 */
package es.zaltaren.sdk.internal;

import android.text.TextUtils;

import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeofenceJsonParser implements ResponseParser {

    /**
     * Both helpers are created once per parser and reused by every parse call, for the two
     * timestamps and the custom fields string.
     */
    public final DateFormats.NullableDateParser dateParser = new DateFormats.NullableDateParser();
    public final CustomFieldsParser customFieldsParser = new CustomFieldsParser();

    @Override
    public Object parse(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        CoordinateGeofence.CoordinateGeofenceBuilder geofenceBuilder = new CoordinateGeofence.CoordinateGeofenceBuilder();
        JSONObject jsonObject = new JSONObject(response);
        // When the "info" key exists it supplies both the description and the HTML info, and a
        // null value there gives empty strings. The "description" key is read only when "info" is
        // absent.
        if (jsonObject.has("info")) {
            geofenceBuilder.description(jsonObject.isNull("info") ? "" : jsonObject.optString("info", ""));
            geofenceBuilder.infoHtml(jsonObject.isNull("info") ? "" : jsonObject.optString("info", ""));
        } else {
            geofenceBuilder.description(jsonObject.isNull("description") ? "" : jsonObject.optString("description", ""));
            geofenceBuilder.infoHtml(jsonObject.isNull("description") ? "" : jsonObject.optString("description", ""));
        }

        String floor_id;
        // "floor_id" wins whenever the key exists, and "level_id" is used otherwise; a missing or
        // null value gives "".
        if (jsonObject.has("floor_id"))
            floor_id = jsonObject.isNull("floor_id") ? "" : jsonObject.optString("floor_id", "");
        else
            floor_id = jsonObject.isNull("level_id") ? "" : jsonObject.optString("level_id", "");
        geofenceBuilder.floorIdentifier(floor_id);

        // Without a "geometric" key the geofence gets an empty list; when the key is present its
        // value must be an array, or getJSONArray throws.
        List<Coordinate> geofences = !jsonObject.has("geometric") ? CollectionsKt.<Coordinate>emptyList() : parseCoordinates(jsonObject.getJSONArray("geometric"));

        geofenceBuilder.coordinates = geofences;

        return geofenceBuilder
                .identifier(jsonObject.isNull("id") ? "" : jsonObject.optString("id", ""))
                .updatedAt(dateParser.parse(jsonObject.isNull("updated_at") ? null : jsonObject.optString("updated_at", null)))
                .createdAt(dateParser.parse(jsonObject.isNull("created_at") ? null : jsonObject.optString("created_at", null)))
                .customFields(customFieldsParser.parse(jsonObject.isNull("custom_fields") ? null : jsonObject.optString("custom_fields", null)))
                .name(jsonObject.isNull("name") ? "" : jsonObject.optString("name", ""))
                .code(jsonObject.isNull("code") ? "" : jsonObject.optString("code", ""))
                .buildingIdentifier(jsonObject.isNull("building_id") ? "" : jsonObject.optString("building_id", ""))
                .build();
    }

    private List<Coordinate> parseCoordinates(JSONArray geometricArray) throws JSONException {
        List<Coordinate> coordinates = new ArrayList<>();
        int length = geometricArray.length();
        // Each element must itself be an array whose first two numbers become a Coordinate in that
        // order; an empty array skips the loop and returns an empty list.
        if (length > 0 ) {
            int i = 0;
            for (; ; ) {
                JSONArray o = geometricArray.getJSONArray(i);
                coordinates.add(new Coordinate(o.getDouble(0), o.getDouble(1)));
                if (++i >= length) {
                    break;
                }
            }
        }
        return coordinates;
    }
}
