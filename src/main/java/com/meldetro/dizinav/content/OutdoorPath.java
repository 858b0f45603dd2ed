/*
 * Turns a JSON array of outdoor segments into OutdoorPath pairs of Coordinates. Each entry has
 * "source" and "target" objects that hold latitude and longitude as text. fromJsonArray walks the
 * entries in order and stops at the first coordinate text that is "null", empty or has no dot,
 * returning the paths built before that entry. A JSONException also ends parsing but keeps the
 * partial list.
 */
package com.meldetro.dizinav.content;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.navigation.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutdoorPath {

  public final Coordinate source;
  public final Coordinate target;

  /**
   * Both coordinates are stored as given; nothing checks for null or for source equal to target.
   */
  public OutdoorPath(Coordinate source, Coordinate target) {
    this.source = source;
    this.target = target;
  }

  public static List<OutdoorPath> fromJsonArray (String jsonString, Context context) {
    List<OutdoorPath> outdoorPaths = new ArrayList<>();
    try {
      JSONArray jsonArray = new JSONArray(jsonString);

      JSONObject sourceObject;
      String sourceLongitude;
      String sourceLatitude;
      JSONObject targetObject;
      String targetLongitude;
      String targetLatitude;

      // Entries are converted one by one, so an invalid entry at index 3 still returns the three
      // paths from indexes 0 to 2.
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject pathObj = jsonArray.getJSONObject(i);

        sourceObject = pathObj.getJSONObject("source");
        sourceLongitude = sourceObject.getString("longitude");
        // Every coordinate needs a decimal point: "8.5" passes, while "8" fails and ends parsing
        // even though it is a number.
        if (sourceLongitude.equals("null") || TextUtils.isEmpty(sourceLongitude) || !sourceLongitude.contains(".")) {
          DebugLog.warn("createListOfOutdoorPathsFromJson: ", "Invalid outdoor path");
          return outdoorPaths;
        }
        sourceLatitude = sourceObject.getString("latitude");
        if (sourceLatitude.equals("null") || TextUtils.isEmpty(sourceLatitude) || !sourceLatitude.contains(".")) {
          DebugLog.warn("createListOfOutdoorPathsFromJson: ", "Invalid outdoor path");
          return outdoorPaths;
        }

        targetObject = pathObj.getJSONObject("target");
        targetLongitude = targetObject.getString("longitude");
        if (targetLongitude.equals("null") || TextUtils.isEmpty(targetLongitude) || !targetLongitude.contains(".")) {
          DebugLog.warn("createListOfOutdoorPathsFromJson: ", "Invalid outdoor path");
          return outdoorPaths;
        }
        targetLatitude = targetObject.getString("latitude");
        if (targetLatitude.equals("null") || TextUtils.isEmpty(targetLatitude) || !targetLatitude.contains(".")) {
          DebugLog.warn("createListOfOutdoorPathsFromJson: ", "Invalid outdoor path");
          return outdoorPaths;
        }

        // Coordinate takes latitude first. Text that passes the checks but is not a number, e.g.
        // "a.b", throws NumberFormatException out of this method.
        Coordinate s = new Coordinate(Double.parseDouble(sourceLatitude), Double.parseDouble(sourceLongitude));
        Coordinate t = new Coordinate(Double.parseDouble(targetLatitude), Double.parseDouble(targetLongitude));
        OutdoorPath outdoorPath = new OutdoorPath(s, t);
        outdoorPaths.add(outdoorPath);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return outdoorPaths;
  }
}
