/*
 * Wi-Fi scan value that can be sent through an Android Parcel.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableRecord extends WifiScanValue {
  public ParcelableRecord(long timestamp, String ssid, String bssid, int level) {
    super(timestamp, ssid, bssid, level);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(timestamp);
    dest.writeString(ssid);
    dest.writeString(bssid);
    dest.writeInt(level);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * createFromParcel reads timestamp, ssid, bssid and level in the same order that writeToParcel
   * writes them; changing one order without the other mixes up the fields.
   */
  public static final Parcelable.Creator<ParcelableRecord> CREATOR = new Parcelable.Creator<ParcelableRecord>() {
    public ParcelableRecord createFromParcel(Parcel in) {
      return new ParcelableRecord(in.readLong(), in.readString(), in.readString(), in.readInt());
    }

    public ParcelableRecord[] newArray(int size) {
      return new ParcelableRecord[size];
    }
  };
}
