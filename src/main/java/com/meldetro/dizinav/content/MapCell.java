package com.meldetro.dizinav.content;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapCell {

  private final String name;
  private final long column;
  private final long row;
  private final double latitude;
  private final double longitude;
  private final int level;

  public MapCell(String name, long column, long row, double latitude, double longitude, int level) {
    this.name = name;
    this.column = column;
    this.row = row;
    this.latitude = latitude;
    this.longitude = longitude;
    this.level = level;
  }

  /**
   * Returns null as soon as any entry has a bad name, while a JSONException returns the cells
   * parsed so far. A bad name is "null", empty, lacking dots, not three parts, or non-hex.
   */
  public static List<MapCell> fromJsonArray(String jsonString, Context context) {
    List<MapCell> mapCells = new ArrayList<>();
    try {
      JSONArray jsonArray = new JSONArray(jsonString);

      String name;
      String[] tileNames;
      long column;
      long row;
      String entityName;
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

        // The name is row.column.entity with hex numbers, e.g. "1A.2F.x" gives row 26 and column
        // 47.
        tileNames = name.split("\\.");
        if (tileNames.length != 3) {
          return null;
        }

        try {
          column = Long.parseLong(tileNames[1], 16);
          row = Long.parseLong(tileNames[0], 16);
        } catch (NumberFormatException e) {
          return null;
        }

        entityName = tileNames[2];

        entrances = jsonObject.getJSONArray("entrances");
        if (entrances.length() > 0) {
          // Only the first entrance is used.
          JSONObject entranceObject = entrances.getJSONObject(0);
          if (entranceObject == null) return null;
          longitude = entranceObject.getDouble("longitude");
          latitude = entranceObject.getDouble("latitude");
          level = entranceObject.getInt("level");
        }
        mapCells.add(new MapCell(entityName, column, row, latitude, longitude, level));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return mapCells;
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

  public long getColumn() {
    return column;
  }

  public long getRow() {
    return row;
  }

  public String getName() {
    return name;
  }
}
