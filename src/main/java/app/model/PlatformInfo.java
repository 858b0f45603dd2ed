/*
 * Wraps one android string and maps it to and from a JSON object. Null input parses to null, and a
 * null record or value writes an empty object.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInfo implements Serializable {

  private String android;

  public static PlatformInfo fromJson(JSONObject object) {
    if (object == null) {
      return null;
    }

    final PlatformInfo record = new PlatformInfo();
    // optString gives the empty string when the key is absent, so the field is non-null after
    // parsing.
    record.setAndroid(object.optString("android"));
    return record;
  }

  public static JSONObject toJson(final PlatformInfo info) throws JSONException {
    JSONObject body = new JSONObject();
    if (info != null && info.getAndroid() != null) {
      body.put("android", info.getAndroid());
    }
    return body;
  }

  public String getAndroid() {
    return android;
  }

  public void setAndroid(String android) {
    this.android = android;
  }
}
