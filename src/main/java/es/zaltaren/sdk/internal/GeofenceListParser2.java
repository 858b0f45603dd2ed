/*
 * Parses a response envelope: the string stored under "data" is handed to a JsonListParser that
 * uses GeofenceJsonParser for each item.
 */
package es.zaltaren.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeofenceListParser2 implements JsonParser {

    @Override
    public Object parse(String response) throws JSONException {

        // Null or empty input returns null without any parsing.
        if (response != null && response.length() != 0) {
            JSONObject object = new JSONObject(response);
            JsonListParser<?> mParser = new JsonListParser<>(new GeofenceJsonParser());
            // A missing or JSON-null "data" key sends an empty string to the list parser.
            String stringToParse = !object.isNull("data") ? object.optString("data", "") : "";
            return mParser.parse(stringToParse);

        }
        return null;
    }
}
