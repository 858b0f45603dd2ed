package com.meldetro.dizinav.content;

import app.config.AppConfig;

import app.navigation.PointMath;

/**
 * Midpoints are read from AppConfig once, at enum initialization. EAST shares the south midpoint,
 * and WEST shares the north one.
 */
public enum CompassDirection {
  NORTH("north", AppConfig.getInstance().getNorthMidpointDegree(), new NoRotation()),
  EAST("east", AppConfig.getInstance().getSouthMidpointDegree(), new Rotate90()),
  SOUTH("south", AppConfig.getInstance().getSouthMidpointDegree(), new Rotate180()),
  WEST("west", AppConfig.getInstance().getNorthMidpointDegree(), new Rotate270());

  public static final int HEADING_COMPARE_DEGREES_THRESHOLD = 135;
  private final String mFileNameSuffix;
  private final HeadingRotation mHeadingDirectionImpl;
  private final long mMidpointDegree;

  private CompassDirection(String fileNameSuffix, long midpointDegree, HeadingRotation headingDirectionImpl) {
    mFileNameSuffix = fileNameSuffix;
    mMidpointDegree = midpointDegree;
    mHeadingDirectionImpl = headingDirectionImpl;
  }

  public double adjustHeading(double heading) {
    return mHeadingDirectionImpl.rotate(heading);
  }

  public String getFileNameSuffix() {
    return mFileNameSuffix;
  }

  /**
   * The long midpoint is returned widened to float.
   */
  public float getMidpointDegree() {
    return mMidpointDegree;
  }

  /**
   * True when heading lies within 135 degrees of the midpoint, with wrap handling. Expects heading
   * in [0, 360). For midpoint 0 it accepts [225, 360) and [0, 135).
   */
  public static boolean isFacing(CompassDirection direction, double heading) {
    //if the device is facing a direction that is offset by less than HEADING_COMPARE_DEGREES_THRESHOLD
    //then we can confirm that the direction is being faced

    float hd = direction.getMidpointDegree();
    if ((hd == 0) && ((heading >= (360 - HEADING_COMPARE_DEGREES_THRESHOLD)) || (heading < HEADING_COMPARE_DEGREES_THRESHOLD))) {
      return true;
    }

    float offset = hd - HEADING_COMPARE_DEGREES_THRESHOLD;
    if (offset < 0.0f) {
      // Lower-wrap case, e.g. midpoint 90 gives offset -45, so heading 10 shifts to 55 (accepted)
      // and 300 shifts to 345 (rejected, not below 270). Java % keeps the sign of a negative
      // heading.
      double analysisHeading = (heading - offset) % 360.0f;
      return (0 <= analysisHeading) && (hd + HEADING_COMPARE_DEGREES_THRESHOLD - offset > analysisHeading);
    }

    // Upper-wrap case, where the window passes 360. The heading is shifted down by the overflow
    // before being compared.
    offset = (hd + HEADING_COMPARE_DEGREES_THRESHOLD) - 360;
    if (offset >= 0) {
      double analysisHeading = heading - offset;
      return ((hd - HEADING_COMPARE_DEGREES_THRESHOLD - offset) <= PointMath.normalizeAngle(analysisHeading))
                && (360 > PointMath.normalizeAngle(analysisHeading));
    }

    return ((hd - HEADING_COMPARE_DEGREES_THRESHOLD) <= heading) && ((hd + HEADING_COMPARE_DEGREES_THRESHOLD) > heading);
  }

  /**
   * Only NORTH or SOUTH is ever returned. North covers the north midpoint ±90, e.g. midpoint 120
   * makes heading 100 north and 250 south.
   */
  public static CompassDirection fromHeading(double heading) {
    if ((heading < 0) || (heading >= 360))
      heading = PointMath.normalizeAngle(heading);

    /**
     * Based on the current heading, we need to categorize the device as facing north or south.
     * There are four possibilities in this case:
     * 1) The heading is facing true north (i.e., its direction aligns with that of 0 degrees),
     * 2) The heading is too negative to wrap around to 360.  This means that it is south-facing.
     * 3) The heading is too positive to be classified as north facing.  The south map should be chosen.
     * 4) The north map should be chosen
     *
     */
    CompassDirection northDirection = CompassDirection.NORTH;
    float midPoint = northDirection.getMidpointDegree();
    float lowerLimit = midPoint - 90;
    float upperLimit = midPoint + 90;

    /**
     * Check to see whether the heading falls in the north portion of the unit circle,
     * taking into account the two boundary cases.  To check this, an offset is added
     * to the lower limit so that it can be compared to the current heading.
     */
    if (((lowerLimit >= 0)
            && (((heading >= lowerLimit) && (heading < upperLimit)) || (heading < upperLimit - 360)))
            || ((lowerLimit < 0)
              && ((heading >= PointMath.normalizeAngleFloat(lowerLimit))
                || (heading < upperLimit)))) {
        return northDirection;
    }
    return CompassDirection.SOUTH;
  }
}
