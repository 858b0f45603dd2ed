package es.zaltaren.sdk.internal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a custom_fields JSON array of {"key", "value"} objects into a map; a later duplicate key
 * wins, and a missing or empty text gives an empty map.
 */
public class CustomFieldsParser {

    public Map<String, String> parse(String customFields) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        if (customFields == null || customFields.isEmpty()) {
            return fields;
        }
        JSONArray array = new JSONArray(customFields);
        for (int i = 0; i < array.length(); i++) {
            JSONObject field = array.getJSONObject(i);
            fields.put(field.getString("key"), field.isNull("value") ? null : field.getString("value"));
        }
        return fields;
    }
}
