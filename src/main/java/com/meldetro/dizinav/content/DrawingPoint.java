/*
 * Immutable record of one point to draw along a route, with its level, next level, distance
 * covered and two display flags. toString lists all six fields.
 */
package com.meldetro.dizinav.content;

import android.graphics.PointF;

public class DrawingPoint {
  /**
   * The constructor stores the PointF by reference, and PointF's x and y are public and mutable,
   * so later caller edits show through here.
   */
  public final PointF point;
  public final boolean skipConnectToNext;
  public final double distanceCovered;
  public final int level;
  public final boolean changeFloorImageCanBeDisplayed;
  public final int nextLevel;

  public DrawingPoint(PointF point, boolean skipConnectToNext, double distanceCovered, int level, int nextLevel,
      boolean changeFloorImageCanBeDisplayed) {
    this.point = point;
    this.skipConnectToNext = skipConnectToNext;
    this.distanceCovered = distanceCovered;
    this.level = level;
    this.nextLevel = nextLevel;
    this.changeFloorImageCanBeDisplayed = changeFloorImageCanBeDisplayed;
  }

  @Override
  public String toString() {
    return "DrawingPoint{" +
        "point=" + point +
        ", skipConnectToNext=" + skipConnectToNext +
        ", distanceCovered=" + distanceCovered +
        ", level=" + level +
        ", nextLevel=" + nextLevel +
        ", changeFloorImageCanBeDisplayed=" + changeFloorImageCanBeDisplayed +
        '}';
  }
}
