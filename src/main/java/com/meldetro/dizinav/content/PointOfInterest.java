/*
 * Point of interest that can travel through an Android Parcel. writeToParcel writes the seven
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. Changing
 * one method without the other misreads every later field.
 */
package com.meldetro.dizinav.content;

import android.os.Parcel;
import android.os.Parcelable;

public class PointOfInterest implements Parcelable {

  public final long id;
  /**
   * name is package-private and non-final, and imageUrl is public and non-final, so both can
   * change after construction, unlike the other fields.
   */
  String name;
  public final String label;
  public String imageUrl;
  public final double longitude;
  public final double latitude;
  public final int level;

  public PointOfInterest(long id, String name, String label, String imageUrl, double longitude, double latitude, int level) {
    this.id = id;
    this.name = name;
    this.label = label;
    this.imageUrl = imageUrl;
    this.longitude = longitude;
    this.latitude = latitude;
    this.level = level;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getName() { return name; }

  @Override
  public String toString() {
    return "PointOfInterest{" +
        "id=" + id +
            ", name='" + name + '\'' +
            ", label='" + label + '\'' +
            ", imageUrl='" + imageUrl + '\'' +
            ", longitude=" + longitude +
            ", latitude=" + latitude +
            ", level=" + level +
            '}';
  }

  /**
   * Returns 0 because only primitives and strings are written, with no file descriptors.
   */
  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeLong(id);
    out.writeString(name);
    out.writeString(label);
    out.writeString(imageUrl);
    out.writeDouble(longitude);
    out.writeDouble(latitude);
    out.writeInt(level);
  }

  public PointOfInterest(Parcel in) {
    id = in.readLong();
    name = in.readString();
    label = in.readString();
    imageUrl = in.readString();
    longitude = in.readDouble();
    latitude = in.readDouble();
    level = in.readInt();
  }

  /**
   * Android finds this static field by the name CREATOR to rebuild instances. Each one is built
   * through the Parcel constructor.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    public PointOfInterest createFromParcel(Parcel in) {
      return new PointOfInterest(in);
    }

    public PointOfInterest[] newArray(int size) {
      return new PointOfInterest[size];
    }
  };
}
