/*
 * Beacon scan data that can travel in an Android Parcel: writeToParcel writes the nine fields in a
 * fixed order and CREATOR reads them back in that same order into a new instance.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableModelAp extends BeaconScanData {

    public static final Parcelable.Creator<ParcelableModelAp> CREATOR = new Parcelable.Creator<ParcelableModelAp>() {
        @Override
        public ParcelableModelAp createFromParcel(Parcel in) {
            // Reads must match writeToParcel exactly in order and type; reordering one side alone
            // would put values into the wrong fields, e.g. swapping major and minor.
            return new ParcelableModelAp(
                    in.readLong(),
                    in.readString(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readString(),
                    in.readDouble(),
                    in.readInt()
            );
        }

        @Override
        public ParcelableModelAp[] newArray(int size) {
            return new ParcelableModelAp[size];
        }
    };

    public ParcelableModelAp(long timestamp, String uuid, int major, int minor, int rssi, int tx, String beaconType, double distance, int batteryLevel) {
        super(timestamp, uuid, major, minor, rssi, tx, beaconType, distance, batteryLevel);
    }

    @Override
    public int describeContents() {
        // Zero declares no file descriptors or other special objects in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeString(this.uuid);
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.rssi);
        dest.writeInt(this.tx);
        dest.writeString(this.beaconType);
        dest.writeDouble(this.distance);
        dest.writeInt(this.batteryLevel);
    }
}
