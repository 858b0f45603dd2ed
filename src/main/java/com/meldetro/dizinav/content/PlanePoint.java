/*
 * Immutable double x,y pair whose toPointF narrows both values to float for Android graphics.
 */
package com.meldetro.dizinav.content;

import android.graphics.PointF;

/**
 * Represents x and y location
 */
public class PlanePoint {
  public final double x;
  public final double y;

  public PlanePoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Narrowing to float keeps roughly seven significant digits, so large coordinates lose their
   * fractional precision.
   */
  public static PointF toPointF(PlanePoint p) {
    return new PointF((float)p.x, (float)p.y);
  }

  @Override
  public String toString() {
    return "CGPoint{" +
            "x=" + x +
            ", y=" + y +
            '}';
  }
}
