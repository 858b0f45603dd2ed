/*
 * Wraps a radian value made through fromRadians or fromDegrees and gives degrees back on demand.
 * It is parcelled as a single double, which CREATOR reads back.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An angle, kept in radians.
 */
public class Angle implements Parcelable {

    public static final Angle EMPTY = new Angle(0.0);

    private final double radians;

    private Angle(double radians) {
        this.radians = radians;
    }

    public static Angle fromRadians(double radians) {
        return new Angle(radians);
    }

    public static Angle fromDegrees(double degrees) {
        return new Angle(Math.toRadians(degrees));
    }

    public final double radians() {
        return radians;
    }

    public final double degrees() {
        return Math.toDegrees(radians);
    }

    /**
     * The same angle normalised into [-π, π).
     */
    public final double radiansMinusPiPi() {
        // Java's % keeps the sign of the dividend, which is why the correction below is needed.
        // For -3π/2: (-π/2) % 2π is -π/2, adding 2π gives 3π/2, and subtracting π gives π/2. An
        // input of π comes out as -π.
        double r = (radians + Math.PI) % (2 * Math.PI);
        if (r < 0) {
            r += 2 * Math.PI;
        }
        return r - Math.PI;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the bit-based hashCode.
        return Double.compare(((Angle) o).radians, radians) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(radians);
        return (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "Angle{degrees=" + degrees() + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(radians);
    }

    public static final Creator<Angle> CREATOR = new Creator<Angle>() {
        @Override
        public Angle createFromParcel(Parcel in) {
            return new Angle(in.readDouble());
        }

        @Override
        public Angle[] newArray(int size) {
            return new Angle[size];
        }
    };
}
