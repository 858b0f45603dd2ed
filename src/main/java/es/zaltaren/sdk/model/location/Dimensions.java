/*
 * Immutable width and height pair in metres with value equality and Parcel support. There is no
 * Parcel constructor, so CREATOR rebuilds the object through the public constructor from the two
 * doubles that writeToParcel writes.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Size of a building in metres: width along its x axis, height (the JSON "length") along its y axis.
 */
public class Dimensions implements Parcelable {

    /**
     * Zero-size instance shared as a default.
     */
    public static final Dimensions EMPTY = new Dimensions(0.0, 0.0);

    private final double width;
    private final double height;

    public Dimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Dimensions that = (Dimensions) o;
        // Double.compare agrees with the bit-pattern hash below, so equal dimensions always hash
        // alike, NaN values included.
        return Double.compare(that.width, width) == 0 && Double.compare(that.height, height) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(width);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(height);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "Dimensions{width=" + width + ", height=" + height + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(width);
        dest.writeDouble(height);
    }

    public static final Creator<Dimensions> CREATOR = new Creator<Dimensions>() {
        @Override
        public Dimensions createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first double read becomes width and
            // the second height, mirroring writeToParcel; swapping the writes would swap the axes
            // without any error.
            return new Dimensions(in.readDouble(), in.readDouble());
        }

        @Override
        public Dimensions[] newArray(int size) {
            return new Dimensions[size];
        }
    };
}
