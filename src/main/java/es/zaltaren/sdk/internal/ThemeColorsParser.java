/*
 * Parses a JSON object with seven colour keys into ThemeColors, passing the colours to the
 * constructor in a fixed order.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.organization.ThemeColors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeColorsParser implements JsonParser<ThemeColors> {

    @Override
    public ThemeColors parse(String body) throws JSONException {
        // Throws JSONException when body is not a JSON object; missing keys do not throw.
        JSONObject json = new JSONObject(body);
        return new ThemeColors(
                parseColor(json, "primary"),
                parseColor(json, "secondary"),
                parseColor(json, "success"),
                parseColor(json, "warning"),
                parseColor(json, "danger"),
                parseColor(json, "info"),
                parseColor(json, "default")
        );
    }

    /**
     * optString yields an empty string for a missing key, and that becomes null. Any other value
     * is prefixed with '#' without being checked, so "ff0000" becomes "#ff0000".
     */
    public final String parseColor(JSONObject json, String component) throws JSONException {
        String color = json.optString(component);
        return color.isEmpty() ? null : "#" + color;
    }
}
