package com.meldetro.dizinav.content;

/**
 * A pair of coordinates: plan pixels (x, y) or degrees (latitude, longitude); x is the latitude
 * and y the longitude.
 */
public class Coordinate {
  public final double x;
  public final double y;
  public final double latitude;
  public final double longitude;

  public Coordinate(double x, double y) {
    this.x = x;
    this.y = y;
    this.latitude = x;
    this.longitude = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }
}
