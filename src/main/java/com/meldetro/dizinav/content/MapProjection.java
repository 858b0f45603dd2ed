package com.meldetro.dizinav.content;

import android.graphics.PointF;

import floorplan.FloorPlan;
import floorplan.FloorPlanSet;
import model.FloorId;

public class MapProjection {

  /**
   * Projects onto the plan for floor fn, falling back to the default floor's plan. With neither,
   * it returns (0, 0).
   */
  public static PointF project(double lng, double lat, int fn, FloorPlanSet floorPlanSet) {
    // If we have a floorplan attached to this floor, use it, otherwise use the default one
    FloorPlan floorPlan = floorPlanSet.getFloorPlan(new FloorId(String.valueOf(fn)));
    if (floorPlan == null) {
      floorPlan = floorPlanSet.getFloorPlan(floorPlanSet.getDefaultFloorId());
    }

    if (floorPlan != null) {
      // Transform the cerated lng-lat location to image space

      // Compute the distance in meters to the map's center coordinate in x and y
      double oldY = (lat - floorPlan.getCenterLatitude()) * Math.PI/180 * 6367444.6571225;
      // Converts degrees to meters using radius 6367444.66 m, e.g. 0.001° of latitude is about
      // 111.13 m. The longitude distance is shrunk by the cosine of the center latitude.
      double oldX = -(lng - floorPlan.getCenterLongitude()) * Math.PI/180 * 6367444.6571225 * Math.cos(floorPlan.getCenterLatitude() * Math.PI/180);

      // Rotate by the map's bearing, then scale and shift into image coordinates
      double x = Math.cos(floorPlan.getBearing() * Math.PI/180) * oldY -
              Math.sin(floorPlan.getBearing() * Math.PI/180) * oldX;
      // The rotated components swap roles here: y gets originX and becomes the point's x, while x
      // gets originY and becomes its y.
      double y = -(Math.sin(floorPlan.getBearing() * Math.PI/180) * oldY +
              Math.cos(floorPlan.getBearing() * Math.PI/180) * oldX) * floorPlan.getScale() + floorPlan.getOriginX();
      x = -x * floorPlan.getScale() + floorPlan.getOriginY();

      return PlanePoint.toPointF(new PlanePoint(y, x));
    } else {
      return PlanePoint.toPointF(new PlanePoint(0.0, 0.0));
    }

  }

}
