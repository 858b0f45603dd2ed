/*
 * Parses a building-model JSON object into a SyncRecord: id and server_url from the top level, and
 * name, update date and download URL from the optional calibration_model object. Null or empty
 * input yields null rather than a record.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.URL;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class BuildingModelParser implements JsonParser {
    public static final BuildingModelParser INSTANCE = new BuildingModelParser();

    @Override
    public Object parse(String json) throws JSONException {
        if (json == null || json.isEmpty()) {
            return null;
        }
        JSONObject buildingModel = new JSONObject(json);
        SyncRecord.SyncRecordBuilder builder = new SyncRecord.SyncRecordBuilder();
        // The isNull guard makes a JSON null give Java null instead of being turned into a string
        // by optString.
        builder.identifier = buildingModel.isNull("id") ? null : buildingModel.optString("id", null);
        String fallbackUrl = buildingModel.isNull("server_url") ? null : buildingModel.optString("server_url", null);
        // An empty string counts as absent, so no URL is built from it.
        builder.fallbackUrl = (fallbackUrl == null || fallbackUrl.isEmpty()) ? null : new URL(fallbackUrl);
        JSONObject calibration = buildingModel.optJSONObject("calibration_model");
        if (calibration != null) {
            builder.name = calibration.isNull("id") ? null : calibration.optString("id", null);
            String updatedAt = calibration.isNull("updated_at") ? null : calibration.optString("updated_at", null);
            Date date;
            // A missing or unparsable updated_at gives a null date instead of failing the whole
            // parse.
            if (updatedAt == null || updatedAt.isEmpty()) {
                date = null;
            } else {
                try {
                    date = DateFormats.dateFormat.parse(updatedAt);
                } catch (ParseException e) {
                    date = null;
                }
            }
            builder.date = date;
            String url = calibration.isNull("download") ? null : calibration.optString("download", null);
            builder.url = (url == null || url.isEmpty()) ? null : new URL(url);
        }
        return new SyncRecord(builder);
    }
}
