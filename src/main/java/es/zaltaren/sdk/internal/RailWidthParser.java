/*
 * Parses a JSON object and returns its "rail_width" number as a Float; invalid JSON or a missing
 * or non-numeric key throws JSONException.
 */
package es.zaltaren.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class RailWidthParser implements JsonParser {
  @Override
  public Object parse(String response) throws JSONException {
    JSONObject jsonObject = new JSONObject(response);
    return (float) jsonObject.getDouble("rail_width");
  }
}
