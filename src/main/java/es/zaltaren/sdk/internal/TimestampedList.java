/*
 * Writes a timestamp and a list of SensorSample2 items to a Parcel and rebuilds them from one
 * through CREATOR.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TimestampedList implements Parcelable {
    public static final Parcelable.Creator<TimestampedList> CREATOR = new Parcelable.Creator<TimestampedList>() {

        @Override // android.os.Parcelable.Creator
        public TimestampedList createFromParcel(Parcel source) {
            return new TimestampedList(source);
        }

        @Override // android.os.Parcelable.Creator
        public TimestampedList[] newArray(int size) {
            return new TimestampedList[size];
        }
    };
    public final long timestamp;
    public List<SensorSample2> items;

    @Override
    public int describeContents() {
        // No file descriptors or special contents, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, long then list, must match the Parcel constructor's read order.
        dest.writeLong(this.timestamp);
        dest.writeList(this.items);
    }

    public TimestampedList(long timestamp2, List<SensorSample2> items2) {
        this.timestamp = timestamp2;
        this.items = items2;
    }

    public TimestampedList(Parcel in) {
        this.timestamp = in.readLong();
        // SensorSample2's class loader lets readArrayList recreate the list's elements.
        this.items = in.readArrayList(SensorSample2.class.getClassLoader());
    }
}
