/*
 * Immutable summary of a point of interest: id, name, label, image URL, longitude, latitude, level
 * and a distance value, all set once by the constructor.
 */
package com.meldetro.dizinav.content;

public class PoiSummary {
  public final long id;
  public final String name;
  public final String label;
  public final String imageUrl;
  public final double longitude;
  public final double latitude;
  public final int level;
  public final double distance;

  public PoiSummary(long id, String name, String label, String imageUrl, double longitude, double latitude, int level, double distance) {
    this.id = id;
    this.name = name;
    this.label = label;
    this.imageUrl = imageUrl;
    this.longitude = longitude;
    this.latitude = latitude;
    this.level = level;
    this.distance = distance;
  }
}
