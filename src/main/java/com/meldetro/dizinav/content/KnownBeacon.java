package com.meldetro.dizinav.content;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beacon of the venue as the server lists it: its UUID, major and minor, and where it is.
 */
public class KnownBeacon {

  private final String uuid;
  private final long major;
  private final long minor;
  private final double latitude;
  private final double longitude;
  private final int level;

  public KnownBeacon(String uuid, long major, long minor, double latitude, double longitude, int level) {
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.latitude = latitude;
    this.longitude = longitude;
    this.level = level;
  }

  /**
   * Returns null as soon as any entry has a bad name, while a JSONException returns the beacons
   * parsed so far. A bad name is "null", empty, lacking dots, not three parts, or non-hex.
   */
  public static List<KnownBeacon> fromJsonArray(String jsonString, Context context) {
    List<KnownBeacon> beacons = new ArrayList<>();
    try {
      JSONArray jsonArray = new JSONArray(jsonString);

      String name;
      String[] parts;
      long major;
      long minor;
      String uuid;
      JSONArray entrances;
      // These persist across entries. An entry with no entrances reuses the previous entry's
      // coordinates and level, or 0.0, 0.0 and -1 for the first entry.
      double longitude = 0.0;
      double latitude = 0.0;
      int level = -1;
      for (int i = 0; i < jsonArray.length(); i++) {

        JSONObject jsonObject = jsonArray.getJSONObject(i);
        name = jsonObject.getString("name");
        if (name.equals("null") || TextUtils.isEmpty(name)) {
          return null;
        }

        if (!name.contains(".")) {
          return null;
        }

        // The name is minor.major.uuid with hex numbers, e.g. "1A.2F.x" gives minor 26 and major
        // 47.
        parts = name.split("\\.");
        if (parts.length != 3) {
          return null;
        }

        try {
          major = Long.parseLong(parts[1], 16);
          minor = Long.parseLong(parts[0], 16);
        } catch (NumberFormatException e) {
          return null;
        }

        uuid = parts[2];

        entrances = jsonObject.getJSONArray("entrances");
        if (entrances.length() > 0) {
          // Only the first entrance is used.
          JSONObject entranceObject = entrances.getJSONObject(0);
          if (entranceObject == null) return null;
          longitude = entranceObject.getDouble("longitude");
          latitude = entranceObject.getDouble("latitude");
          level = entranceObject.getInt("level");
        }
        beacons.add(new KnownBeacon(uuid, major, minor, latitude, longitude, level));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return beacons;
  }

  public double getLatitude() {
    return latitude;
  }

  public int getLevel() {
    return level;
  }

  public double getLongitude() {
    return longitude;
  }

  public long getMajor() {
    return major;
  }

  public long getMinor() {
    return minor;
  }

  public String getUuid() {
    return uuid;
  }
}
