/*
 * Turns a JSON calibration body into a RemoteCalibration through its builder, and returns null for
 * a null or empty body. Absent or JSON-null text fields become null, except buildingId, which
 * becomes an empty string. Both dates are parsed with the shared DateFormats.dateFormat, and a
 * date that fails to parse becomes null. The state string is mapped onto the
 * RemoteCalibration.State constants.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.calibration.RemoteCalibration;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class CalibrationParser2 implements ResponseParser {
  public CalibrationParser2() {
  }

  @Override
  public Object parse(String body) throws JSONException {
    if (body != null && !body.isEmpty()) {
      // A malformed body makes the JSONObject constructor throw JSONException, which propagates to
      // the caller.
      JSONObject json = new JSONObject(body);
      String uri = null;
      // buildingIdentifier defaults to "" while the identifier, name and floor id default to null.
      RemoteCalibration.Builder builder = ((RemoteCalibration.Builder) (new RemoteCalibration.Builder()).identifier(json.isNull("calibrationId") ? null : json.optString("calibrationId", null))).name(json.isNull("name") ? null : json.optString("name", null)).floorIdentifier(json.isNull("floorId") ? null : json.optString("floorId", null)).buildingIdentifier(json.isNull("buildingId") ? "" : json.optString("buildingId", ""));
      // An absent or null creationDate yields "", which skips parsing and leaves createdAt null.
      String creationDate = json.isNull("creationDate") ? "" : json.optString("creationDate", "");
      Date createdAt = null;
      if (creationDate != null && !creationDate.isEmpty()) {
        try {
          createdAt = DateFormats.dateFormat.parse(creationDate);
        } catch (ParseException e) {
          createdAt = null;
        }
      }

      builder = (RemoteCalibration.Builder)builder.createdAt(createdAt);
      String modificationDate = json.isNull("modificationDate") ? "" : json.optString("modificationDate", "");
      Date updatedAt = null;
      if (modificationDate != null && !modificationDate.isEmpty()) {
        try {
          updatedAt = DateFormats.dateFormat.parse(modificationDate);
        } catch (ParseException e) {
          updatedAt = null;
        }
      }

      builder = (RemoteCalibration.Builder)builder.updatedAt(updatedAt);
      String state = json.isNull("state") ? null : json.optString("state", null);
      // The match is exact and case-sensitive, so an absent state, "used" or any unlisted value
      // stays UNKNOWN.
      RemoteCalibration.State newState = RemoteCalibration.State.UNKNOWN;
      if (state != null) {
        if (state.equals("NOT_USED")) {
          newState = RemoteCalibration.State.NOT_USED;
        } else if (state.equals("USED")) {
          newState = RemoteCalibration.State.USED;
        } else if (state.equals("TRAINING")) {
          newState = RemoteCalibration.State.TRAINING;
        } else if (state.equals("WAITING")) {
          newState = RemoteCalibration.State.WAITING;
        } else if (state.equals("FAILED")) {
          newState = RemoteCalibration.State.FAILED;
        } else if (state.equals("TRAIN_USED")) {
          newState = RemoteCalibration.State.TRAIN_USED;
        }
      }

      builder = builder.state(newState);
      if (!json.isNull("uri")) {
        uri = json.optString("uri", null);
      }

      return builder.uri(uri).build();
    } else {
      return null;
    }
  }
}
