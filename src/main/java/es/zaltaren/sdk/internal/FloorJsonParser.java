/*
 * Turns one floor JSON object into a Floor through Floor.Builder. Missing or null fields become
 * null, empty or zero values instead of errors. Timestamps that fail to parse are dropped. Custom
 * fields are read from a string holding a JSON array of key/value objects. Map URL and scale are
 * set only when a "maps" object is present.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.Floor;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link JsonParser} to handle {@link Floor} instances.
 */
public final class FloorJsonParser
    implements JsonParser {
    @Override
    public Object parse(String input)
        throws JSONException {
        // Null or empty input yields null rather than a JSONException.
        if ((input == null) || (input.isEmpty())) {
            return null;
        }
        JSONObject localJSONObject = new JSONObject(input);

        // Unparseable dates are treated as missing.
        String updatedAtString = localJSONObject.isNull("updated_at") ? null : localJSONObject.optString("updated_at", null);
        Date updatedAt = null;
        if (updatedAtString != null && !updatedAtString.isEmpty()) {
            try {
                // Uses the shared DateFormats.dateFormat; created_at below goes through the same
                // steps.
                updatedAt = DateFormats.dateFormat.parse(updatedAtString);
            } catch (ParseException e) {
                updatedAt = null;
            }
        }
        String createdAtString = localJSONObject.isNull("created_at") ? null : localJSONObject.optString("created_at", null);
        Date createdAt = null;
        if (createdAtString != null && !createdAtString.isEmpty()) {
            try {
                createdAt = DateFormats.dateFormat.parse(createdAtString);
            } catch (ParseException e) {
                createdAt = null;
            }
        }

        // Missing or null id and project_id give null identifiers; a missing name gives "" and a
        // present one is trimmed. optInt gives 0 for a missing level.
        Floor.Builder floorBuilder = (new Floor.Builder())
            .identifier(localJSONObject.isNull("id") ? null : localJSONObject.optString("id", null))
            .buildingIdentifier(localJSONObject.isNull("project_id") ? null : localJSONObject.optString("project_id", null))
            .name(localJSONObject.isNull("name") ? "" : localJSONObject.optString("name", "").trim())
            .level(localJSONObject.optInt("level"))
            .floor(localJSONObject.optInt(localJSONObject.has("floor") ? "floor" : "level"))
            .altitude(localJSONObject.optDouble("level_height"))
            .updatedAt(updatedAt)
            .createdAt(createdAt);

        final String customFieldsString;
        // custom_fields is expected as a string that itself contains JSON, so it is parsed a
        // second time below.
        if (localJSONObject.isNull("custom_fields")) {
            customFieldsString = "";
        } else {
            customFieldsString = localJSONObject.optString("custom_fields", "");
        }
        HashMap<String, String> customFields;
        if(customFieldsString == null || customFieldsString.isEmpty()){
            customFields = new HashMap<>();
        }else{
            customFields = new HashMap<>();
            // A string that is not a valid JSON array throws JSONException out of parse.
            JSONArray jsonArray = new JSONArray(customFieldsString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                // Each element must be an object with both key and value; for a repeated key, the
                // later entry replaces the earlier one.
                customFields.put(obj.getString("key"), obj.getString("value"));
            }
        }
        floorBuilder.customFields(customFields);

        JSONObject localJSONObject2 = localJSONObject.optJSONObject("maps");
        // Without a "maps" object, neither mapUrl nor scale is set on the builder.
        if (localJSONObject2 != null) {
            URL localURL = null;
            String mapUrl = null;
            if (!localJSONObject2.isNull("map_url")){
                mapUrl = localJSONObject2.optString("map_url", "");
            }
            // A null or empty map_url leaves the URL null instead of building an empty URL.
            if (mapUrl != null && !mapUrl.isEmpty()) {
                localURL = new URL(mapUrl);
            }
            floorBuilder.mapUrl(localURL)
                .scale(localJSONObject2.optDouble("scale", 0.0D));
        }
        return floorBuilder.build();
    }

}
