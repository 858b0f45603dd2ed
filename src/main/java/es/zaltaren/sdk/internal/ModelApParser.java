/*
 * Parses a JSON array of building entries into a flat list of ModelApKey, one per access-point id,
 * each tagged with its building id and "wifi" or "ble". The ids come from the sensors.wifi.aps and
 * sensors.ble.aps strings, split by ApIdSplitter and parsed as longs. The start and end of each
 * parse are logged under "time_measurement", and INSTANCE is the shared instance.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ModelApParser implements JsonParser {
  public static final ModelApParser INSTANCE = new ModelApParser();

  @Override
  public Object parse(String body) throws JSONException {
    Logger.log("Start parsing modelAps ", "time_measurement");
    List<ModelApKey> list = new ArrayList();
    // A null or empty body returns an empty list before the finish log is written.
    if (body == null || body.length() == 0) return list;

    JSONArray jsonArray = new JSONArray(body);
    int jsonArrayLength = jsonArray.length();

    for (int i = 0; i < jsonArrayLength; ++i) {
      // getJSONObject throws JSONException if an element is not an object, which fails the whole
      // parse.
      JSONObject jsonObject = jsonArray.getJSONObject(i);
      String buildingId = jsonObject.optString("building_id", "");
      Intrinsics.checkNotNullExpressionValue(buildingId, "buildingId");
      // An entry with a missing or empty building_id is skipped; the entries after it are still
      // parsed.
      if (buildingId.length() == 0) continue;

      JSONObject jsonSensors = jsonObject.optJSONObject("sensors");
      JSONObject jsonBle = jsonSensors != null ? jsonSensors.optJSONObject("ble") : null;
      // A missing sensors object, a missing ble object, or a null aps value all lead to null being
      // passed to the splitter.
      String ble = jsonBle != null && !jsonBle.isNull("aps") ? jsonBle.optString("aps", null) : null;
      JSONObject jsonSensorsWifi = jsonObject.optJSONObject("sensors");
      JSONObject jsonWifi = jsonSensorsWifi != null ? jsonSensorsWifi.optJSONObject("wifi") : null;
      String wifi = jsonWifi != null && !jsonWifi.isNull("aps") ? jsonWifi.optString("aps", null) : null;

      List<String> wifiId = ApIdSplitter.INSTANCE.split(wifi);
      List<String> bleIds = ApIdSplitter.INSTANCE.split(ble);

      // For each building, Wi-Fi keys are added before BLE keys.
      for (String id: (ArrayList<String>) wifiId) {
        // A non-numeric id throws NumberFormatException and abandons the whole list, not just this
        // entry.
        long l = Long.parseLong(id);
        list.add(new ModelApKey(buildingId, "wifi", l));
      }
      Iterator<String> bleIterator = bleIds.iterator();
      while(bleIterator.hasNext()) {
        String id = bleIterator.next();
        long l = Long.parseLong(id);
        list.add(new ModelApKey(buildingId, "ble", l));
      }
    }

    Logger.log("Finish parsing modelAps", "time_measurement");
    return list;
  }
}
