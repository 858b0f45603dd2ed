/*
 * Immutable latitude and longitude pair with a great-circle distance, value equality and Parcel
 * support. writeToParcel writes latitude then longitude, and the Parcel constructor reads them
 * back in that same order.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Geographic coordinate (WGS84 latitude and longitude, in degrees).
 */
public class Coordinate implements Parcelable {

    /**
     * (0, 0) instance shared as a default; its final fields keep it unchanged.
     */
    public static final Coordinate EMPTY = new Coordinate(0.0, 0.0);

    private final double latitude;
    private final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Coordinate(Coordinate original) {
        this(original.latitude, original.longitude);
    }

    protected Coordinate(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    /**
     * Great-circle distance in metres (haversine, mean Earth radius).
     */
    public final double distanceTo(Coordinate other) {
        // Only the differences are converted to radians here; the two latitudes are converted
        // separately for the cosine terms.
        double dLat = Math.toRadians(other.latitude - latitude);
        double dLng = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(other.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 6371008.8 is the mean Earth radius in metres, and asin of sqrt(a) gives half the central
        // angle. Worked example: two points one degree of latitude apart on one meridian give dLat
        // of about 0.017453, a of about 7.615e-5, and a distance near 111195 metres.
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Coordinate that = (Coordinate) o;
        // Exact comparison through Double.compare, consistent with hashCode; doubles that are near
        // each other but not equal make different coordinates.
        return Double.compare(that.latitude, latitude) == 0 && Double.compare(that.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "Coordinate{latitude=" + latitude + ", longitude=" + longitude + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Coordinate> CREATOR = new Creator<Coordinate>() {
        @Override
        public Coordinate createFromParcel(Parcel in) {
            return new Coordinate(in);
        }

        @Override
        public Coordinate[] newArray(int size) {
            return new Coordinate[size];
        }
    };
}
