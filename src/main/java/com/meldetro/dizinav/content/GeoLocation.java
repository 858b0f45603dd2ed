/*
 * Floor-aware longitude/latitude fix with an uncertainty radius, whose floorId is derived as the
 * text of level. For example, level 2 gives "2".
 */
package com.meldetro.dizinav.content;

public class GeoLocation {
  public final double longitude;
  public final double latitude;
  public final int level;
  public final double uncertaintyRadius;
  public final String floorId;

  public GeoLocation(double longitude, double latitude, int level, double uncertaintyRadius) {
    this.longitude = longitude;
    this.latitude = latitude;
    this.level = level;
    this.floorId = String.valueOf(level);
    this.uncertaintyRadius = uncertaintyRadius;
  }

  @Override
  public boolean equals(Object o) {
    // A null argument fails instanceof, so equals(null) returns false.
    if (!(o instanceof GeoLocation)){
      return false;
    }

    GeoLocation compare = (GeoLocation) o;
    // uncertaintyRadius is ignored, so two fixes at the same point and level but with different
    // radii are equal. Coordinates are compared with exact double ==.
    return this.longitude == compare.longitude &&
            this.latitude == compare.latitude &&
            this.floorId.equals(compare.floorId) &&
            this.level == compare.level;
  }

  @Override
  public String toString() {
    return "GeoLocation{" +
            "longitude=" + longitude +
            ", latitude=" + latitude +
            ", level=" + level +
            ", uncertaintyRadius=" + uncertaintyRadius +
            ", floorId=" + floorId +
            '}';
  }
}
