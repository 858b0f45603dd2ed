/*
 * An immutable orientation and motion sample that can be sent through a Parcel. writeToParcel and
 * the Parcel constructor use the same field order: a long, a float, a byte, three floats and two
 * bytes. Booleans are stored as one byte each. CREATOR rebuilds samples through the Parcel
 * constructor.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data object for sensor samples.
 */
public class SensorSample2 implements Parcelable
{
    public final long timestamp;
    public final float heading;
    public final boolean isValid;
    public final float pitch;
    public final float roll;
    public final float yaw;
    public final boolean isMoving;
    public final boolean isStable;

    public SensorSample2(long timestamp, float heading, float pitch, float roll, float yaw,
                            boolean isMoving, boolean isStable, boolean isValid) {
        this.timestamp = timestamp;
        this.heading = heading;
        this.isValid = isValid;
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.isMoving = isMoving;
        this.isStable = isStable;
    }

    /**
     * The reads must follow writeToParcel in the same order, since a Parcel has no field names.
     * Any nonzero byte reads as true.
     */
    public SensorSample2(Parcel in) {
        timestamp = in.readLong();
        heading = in.readFloat();
        isValid = in.readByte() != 0;
        pitch = in.readFloat();
        roll = in.readFloat();
        yaw = in.readFloat();
        isMoving = in.readByte() != 0;
        isStable = in.readByte() != 0;
    }

    /**
     * Used by Parcel readers to rebuild single samples and to allocate typed arrays.
     */
    public static final Parcelable.Creator<SensorSample2> CREATOR = new Parcelable.Creator<SensorSample2>() {
        @Override
        public SensorSample2 createFromParcel(Parcel in) {
            return new SensorSample2(in);
        }

        @Override
        public SensorSample2[] newArray(int size) {
            return new SensorSample2[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the sample holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeFloat(heading);
        // Booleans are written as 1 or 0 and read back as true when the byte is nonzero.
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeFloat(pitch);
        dest.writeFloat(roll);
        dest.writeFloat(yaw);
        dest.writeByte((byte) (isMoving ? 1 : 0));
        dest.writeByte((byte) (isStable ? 1 : 0));
    }

    @Override
    public String toString() {
        // Returns an empty string, so logs show no field values for a sample.
        return "";
    }
}
