/*
 * Position on a floor plan with its floor number, proximity radius, axis and a status.
 * distanceToPath and navigationPoints can be filled in later. toString reads position.x and
 * position.y, so position must not be null.
 */
package com.meldetro.dizinav.content;

import android.graphics.PointF;

import com.meldetro.dizinav.content.navigation.NavigationPoint;

import model.LocationStatus;

public class MapLocation {
  public final PointF position;
  public final int floor;
  public final float proximityRadius;
  public final Axis axis;
  /**
   * Public and non-final so that a status can be assigned after either constructor has run.
   */
  public LocationStatus locationStatus;
  /**
   * distanceToPath and navigationPoints stay mutable after construction, starting at 0 and null.
   */
  public float distanceToPath = 0f;
  public NavigationPoint[] navigationPoints = null;

  public MapLocation(PointF position, int floorNumber, LocationStatus locationStatus, float proximityRadius, Axis axis) {
    this.position = position;
    this.floor = floorNumber;
    this.locationStatus = locationStatus;
    this.proximityRadius = proximityRadius;
    this.axis = axis;
  }

  /**
   * Leaves locationStatus null, so code that needs a status must assign the field afterwards.
   */
  public MapLocation(PointF position, int floorNumber, float proximityRadius, Axis axis) {
    this.position = position;
    this.floor = floorNumber;
    this.proximityRadius = proximityRadius;
    this.axis = axis;
  }

  @Override
  public String toString() {
    return "Location{" +
        "location=" + position.x+","+position.y +
        ", floorNumber=" + floor +
        ", slLocationStatus=" + locationStatus +
        ", proximityRadius=" + proximityRadius +
        ", axis=" + axis +
        '}';
  }
}
