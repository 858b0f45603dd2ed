/*
 * Immutable pair of doubles in a building's local metric frame, with planar distance, value
 * equality and Parcel support. The copy constructor and the Parcel constructor both fill the same
 * two fields, and writeToParcel writes x then y so the Parcel constructor can read them back in
 * that order.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Point in a building's local frame, in metres: x along the building's width, y along its height.
 */
public class CartesianCoordinate implements Parcelable {

    /**
     * Origin (0, 0), shared as a single instance; its fields are final, so no caller can change
     * it.
     */
    public static final CartesianCoordinate EMPTY = new CartesianCoordinate(0.0, 0.0);

    private final double x;
    private final double y;

    public CartesianCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public CartesianCoordinate(CartesianCoordinate original) {
        this(original.x, original.y);
    }

    protected CartesianCoordinate(Parcel in) {
        x = in.readDouble();
        y = in.readDouble();
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    /**
     * Euclidean distance in metres.
     */
    public final double distanceTo(CartesianCoordinate other) {
        // Math.hypot does not overflow on squaring large differences; for example, from (0, 0) to
        // (3, 4) it returns 5.
        return Math.hypot(x - other.x, y - other.y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CartesianCoordinate that = (CartesianCoordinate) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
        // with the bit patterns hashCode uses.
        return Double.compare(that.x, x) == 0 && Double.compare(that.y, y) == 0;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit pattern into 32 bits by XORing its two halves, then combines x and y
        // with the usual factor 31.
        long temp = Double.doubleToLongBits(x);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "CartesianCoordinate{x=" + x + ", y=" + y + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
    }

    public static final Creator<CartesianCoordinate> CREATOR = new Creator<CartesianCoordinate>() {
        @Override
        public CartesianCoordinate createFromParcel(Parcel in) {
            return new CartesianCoordinate(in);
        }

        @Override
        public CartesianCoordinate[] newArray(int size) {
            return new CartesianCoordinate[size];
        }
    };
}
