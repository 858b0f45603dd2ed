/*
 * Models a location that is either outdoor, holding a geographic coordinate and an outdoor flag,
 * or indoor, tied to a building and floor identifier and holding a cartesian coordinate. Indoor
 * constructors that receive a Building derive the missing coordinate through a CoordinateConverter
 * built from that building's dimensions, center and rotation, so both coordinate forms get filled.
 * When null is passed, identifiers default to "-1" and the cartesian coordinate to
 * CartesianCoordinate.EMPTY; the geographic coordinate has no default and can stay null. The
 * Parcel constructor and writeToParcel share one field order, and equals, hashCode and lookupKey
 * use all five fields.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.FloorResource;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

/**
 * Class representing a point, indoor (x,y) or outdoor (lat,lon).
 */
public class Point implements FloorResource, Parcelable {

    /**
     * "-1" marks an unknown building or floor. Both outdoor constructors leave floorIdentifier at
     * "-1", and Point(Coordinate) also leaves buildingIdentifier at "-1".
     */
    public String buildingIdentifier = "-1";
    public String floorIdentifier = "-1";
    public CartesianCoordinate cartesianCoordinate = CartesianCoordinate.EMPTY;
    /**
     * Unlike the other fields, this one has no initializer: it stays null when a constructor
     * receives a null geographic coordinate and has no building to derive one from.
     */
    public Coordinate coordinate;
    public boolean outdoor = false;

    /**
     * EMPTY_INDOOR uses the four-argument constructor, which never sets outdoor, so it is indoor.
     * EMPTY_OUTDOOR goes through an outdoor constructor and has outdoor set to true.
     */
    public final static Point EMPTY_INDOOR = new Point("-1", "-1", Coordinate.EMPTY, CartesianCoordinate.EMPTY);
    public final static Point EMPTY_OUTDOOR = new Point("-1", Coordinate.EMPTY);

    /**
     * An outdoor point keeps the default cartesian coordinate and floor "-1"; only the building
     * identifier is recorded, and only when it is non-null.
     */
    public Point(String buildingIdentifier, Coordinate gpsCoordinate) {
        this.outdoor = true;
        if (buildingIdentifier != null) {
            this.buildingIdentifier = buildingIdentifier;
        }
        if (gpsCoordinate != null) {
            this.coordinate = gpsCoordinate;
        }
    }

    public Point(Coordinate gpsCoordinate) {
        this.outdoor = true;
        if (gpsCoordinate != null) {
            this.coordinate = gpsCoordinate;
        }
    }

    /**
     * Builds an indoor point from building-local x,y, with outdoor left false. The geographic
     * coordinate is computed only when both building and point are non-null; otherwise it remains
     * null.
     */
    public Point(Building building, String floorIdentifier, CartesianCoordinate point) {

        if (building != null) {
            this.buildingIdentifier = building.getIdentifier();
        }
        if (floorIdentifier != null) {
            this.floorIdentifier = floorIdentifier;
        }
        if (point != null) {
            this.cartesianCoordinate = point;
        }

        // The converter needs the building's geometry. With a null building, the cartesian value
        // is kept but no geographic coordinate is derived.
        if (building != null && point != null) {
            CoordinateConverter coordinateConverter =
                    new CoordinateConverter(
                            building.getDimensions(),
                            building.getCenter(),
                            building.getRotation());

            this.coordinate = coordinateConverter.toCoordinate(point);
        }
    }

    /**
     * Mirrors the cartesian constructor: the geographic coordinate is stored and, when a building
     * is given, converted into building-local cartesian coordinates. Without a building, the
     * cartesian coordinate remains CartesianCoordinate.EMPTY.
     */
    public Point(Building building, String floorIdentifier, Coordinate gpsCoordinate) {
        if (building != null) {
            this.buildingIdentifier = building.getIdentifier();
        }
        if (floorIdentifier != null) {
            this.floorIdentifier = floorIdentifier;
        }
        if (gpsCoordinate != null) {
            this.coordinate = gpsCoordinate;
        }
        if (building != null && gpsCoordinate != null) {
            CoordinateConverter coordinateConverter =
                    new CoordinateConverter(building.getDimensions(),
                            building.getCenter(), building.getRotation());
            this.cartesianCoordinate = coordinateConverter.toCartesianCoordinate(gpsCoordinate);
        }
    }

    /**
     * Stores both coordinates as given, without converting them or checking that they describe the
     * same place, and leaves outdoor false.
     */
    public Point(String buildingIdentifier, String floorIdentifier, Coordinate gpsCoordinate, CartesianCoordinate point) {
        if (buildingIdentifier != null) {
            this.buildingIdentifier = buildingIdentifier;
        }
        if (floorIdentifier != null) {
            this.floorIdentifier = floorIdentifier;
        }
        if (gpsCoordinate != null) {
            this.coordinate = gpsCoordinate;
        }
        if (point != null) {
            this.cartesianCoordinate = point;
        }
    }

    /**
     * Reads in the exact order writeToParcel writes: building, floor, cartesian coordinate,
     * geographic coordinate, then the flag byte.
     */
    public Point(Parcel in) {
        buildingIdentifier = in.readString();
        floorIdentifier = in.readString();
        cartesianCoordinate = in.readParcelable(CartesianCoordinate.class.getClassLoader());
        coordinate = in.readParcelable(Coordinate.class.getClassLoader());
        outdoor = in.readByte() != 0x00;
    }

    /**
     * Copy-constructor. Note that the {@link CartesianCoordinate} and {@link Coordinate} instances
     * are also copied to the new {@link Point} instance.
     */
    public Point(Point original) {
        this.buildingIdentifier = original.getBuildingIdentifier();
        this.floorIdentifier = original.getFloorIdentifier();
        this.cartesianCoordinate = new CartesianCoordinate(original.getCartesianCoordinate());
        this.coordinate = new Coordinate(original.getCoordinate());
        this.outdoor = original.isOutdoor();
    }

    /**
     * Returns Building identifier
     *
     * @return Building identifier
     */
    @Override
    public final String getBuildingIdentifier() {
        return this.buildingIdentifier;
    }

    /**
     * Returns the identifier from the floor on which the point is located
     *
     * @return Floor identifier
     */
    @Override
    public final String getFloorIdentifier() {
        return this.floorIdentifier;
    }

    /**
     * Returns the geographic coordinate associated to the Point
     *
     * @return Point's geographic coordinate
     */

    public final Coordinate getCoordinate() {
        return this.coordinate;
    }

    /**
     * Returns the cartesian coordinate associated to the Point
     *
     * @return Point's cartesian coordinate
     */
    public final CartesianCoordinate getCartesianCoordinate() {
        return this.cartesianCoordinate;
    }


    public final boolean isOutdoor() {
        return this.outdoor;
    }

    public final boolean isIndoor() {
        return !this.outdoor;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Point point = (Point) o;

        // The outdoor flag is compared first. After that, every field, including both coordinates,
        // must match, and each comparison is null-safe.
        if (outdoor != point.outdoor) return false;
        if (buildingIdentifier != null ? !buildingIdentifier.equals(point.buildingIdentifier) : point.buildingIdentifier != null)
            return false;
        if (floorIdentifier != null ? !floorIdentifier.equals(point.floorIdentifier) : point.floorIdentifier != null)
            return false;
        if (cartesianCoordinate != null ? !cartesianCoordinate.equals(point.cartesianCoordinate) : point.cartesianCoordinate != null)
            return false;
        return coordinate != null ? coordinate.equals(point.coordinate) : point.coordinate == null;

    }

    /**
     * Combines the same five fields that equals compares, mapping null to 0, so equal points hash
     * equally.
     */
    @Override
    public int hashCode() {
        int result = buildingIdentifier != null ? buildingIdentifier.hashCode() : 0;
        result = 31 * result + (floorIdentifier != null ? floorIdentifier.hashCode() : 0);
        result = 31 * result + (cartesianCoordinate != null ? cartesianCoordinate.hashCode() : 0);
        result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
        result = 31 * result + (outdoor ? 1 : 0);
        return result;
    }

    /**
     * Method used to indicate if two points belongs to the same floor and building
     *
     * @param point to be compared to this
     * @return true if the two points belong to the same floor and building
     */
    public final boolean sameFloor(Point point) {
        // Only the identifiers are compared; coordinates and the outdoor flag are ignored. For
        // example, two points made with Point(Coordinate) both carry "-1" and "-1", so they count
        // as being on the same floor.
        if (point == null) {
            return false;
        }
        if (this.buildingIdentifier != null ? !this.buildingIdentifier.equals(point.buildingIdentifier) : point.buildingIdentifier != null) {
            return false;
        }
        if (this.floorIdentifier != null ? !this.floorIdentifier.equals(point.floorIdentifier) : point.floorIdentifier != null) {
            return false;
        }
        return true;
    }


    /**
     * Returns the decimal text of hashCode, so equal points always share a key; for instance, a
     * hash of -17 becomes "-17".
     */
    public String lookupKey() {
        return Integer.toString(this.hashCode());
    }

    @Override
    public String toString() {
        return "Point{" +
                "buildingIdentifier='" + buildingIdentifier + '\'' +
                ", floorIdentifier='" + floorIdentifier + '\'' +
                ", cartesianCoordinate=" + cartesianCoordinate +
                ", coordinate=" + coordinate +
                ", isOutdoor=" + outdoor +
                '}' ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buildingIdentifier);
        dest.writeString(floorIdentifier);
        dest.writeParcelable(cartesianCoordinate, flags);
        dest.writeParcelable(coordinate, flags);
        // Both sides use the same byte encoding: 0x01 for outdoor and 0x00 for indoor, and the
        // reader treats any non-zero byte as outdoor.
        dest.writeByte(outdoor ? (byte) 0x01 : 0x00);
    }

    /**
     * Android's Parcelable convention looks up this field to rebuild points from a Parcel, which
     * it does through the Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
