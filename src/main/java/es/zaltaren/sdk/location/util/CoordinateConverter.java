package es.zaltaren.sdk.location.util;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

/**
 * Converts between geographic coordinates and a building's cartesian frame.
 * <p>
 * The frame is in metres with y pointing up: the building's centre is (width / 2, height / 2), and
 * its x axis points {@code rotation} counter-clockwise from east. Images use y pointing down, so
 * callers mirror y against the height before or after converting.
 */
public class CoordinateConverter implements Parcelable {

    /** Mean Earth radius in metres (local equirectangular projection around the centre). */
    private static final double EARTH_RADIUS = 6371008.8;

    private final Dimensions dimensions;
    private final Coordinate center;
    private final Angle rotation;

    public CoordinateConverter(Dimensions dimensions, Coordinate center, Angle rotation) {
        this.dimensions = dimensions != null ? dimensions : Dimensions.EMPTY;
        this.center = center != null ? center : Coordinate.EMPTY;
        this.rotation = rotation != null ? rotation : Angle.EMPTY;
    }

    protected CoordinateConverter(Parcel in) {
        this(in.<Dimensions>readParcelable(Dimensions.class.getClassLoader()),
                in.<Coordinate>readParcelable(Coordinate.class.getClassLoader()),
                in.<Angle>readParcelable(Angle.class.getClassLoader()));
    }

    public final CartesianCoordinate toCartesianCoordinate(Coordinate coordinate) {
        double lat0 = Math.toRadians(center.getLatitude());
        double east = Math.toRadians(coordinate.getLongitude() - center.getLongitude()) * Math.cos(lat0) * EARTH_RADIUS;
        double north = Math.toRadians(coordinate.getLatitude() - center.getLatitude()) * EARTH_RADIUS;
        double cos = Math.cos(rotation.radians());
        double sin = Math.sin(rotation.radians());
        double x = east * cos + north * sin;
        double y = -east * sin + north * cos;
        return new CartesianCoordinate(x + dimensions.getWidth() / 2, y + dimensions.getHeight() / 2);
    }

    public final Coordinate toCoordinate(CartesianCoordinate cartesianCoordinate) {
        double x = cartesianCoordinate.getX() - dimensions.getWidth() / 2;
        double y = cartesianCoordinate.getY() - dimensions.getHeight() / 2;
        double cos = Math.cos(rotation.radians());
        double sin = Math.sin(rotation.radians());
        double east = x * cos - y * sin;
        double north = x * sin + y * cos;
        double lat0 = Math.toRadians(center.getLatitude());
        double latitude = center.getLatitude() + Math.toDegrees(north / EARTH_RADIUS);
        double longitude = center.getLongitude() + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(lat0)));
        return new Coordinate(latitude, longitude);
    }

    /**
     * Turns a compass bearing (clockwise from north) into the building's map orientation; adding 90
     * degrees gives the angle from the building's x axis, counter-clockwise
     * ({@code 90 - bearing - rotation}).
     */
    public final Angle toAngle(Angle bearing) {
        return Angle.fromRadians(-bearing.radians() - rotation.radians());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CoordinateConverter that = (CoordinateConverter) o;
        return dimensions.equals(that.dimensions) && center.equals(that.center) && rotation.equals(that.rotation);
    }

    @Override
    public int hashCode() {
        int result = dimensions.hashCode();
        result = 31 * result + center.hashCode();
        return 31 * result + rotation.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dimensions, flags);
        dest.writeParcelable(center, flags);
        dest.writeParcelable(rotation, flags);
    }

    public static final Creator<CoordinateConverter> CREATOR = new Creator<CoordinateConverter>() {
        @Override
        public CoordinateConverter createFromParcel(Parcel in) {
            return new CoordinateConverter(in);
        }

        @Override
        public CoordinateConverter[] newArray(int size) {
            return new CoordinateConverter[size];
        }
    };
}
