/*
 * Holds a geofence as a Resource plus its name, code, two texts, building and floor identifiers
 * and polygon points, built either from a Builder or from a Parcel. The Builder constructor copies
 * only the builder values that are not null, so unset fields keep their empty defaults.
 * Builder(Geofence) works the other way, filling a builder from an existing geofence so that a
 * changed copy can be built. writeToParcel and the Parcel constructor must keep the same field
 * order: Resource fields first, then the six strings, then the point list. CREATOR uses that order
 * to rebuild the object.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.model.Resource;

/**
 * A named area of a building's floor, given as the points of its polygon.
 */
public class Geofence extends Resource {

    public String name = "";
    public String code = "";
    public String description = "";
    public String infoHtml = "";
    public String buildingIdentifier = "";
    public String floorIdentifier = "";
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readTypedList; a
     * list from the builder replaces it by reference instead of being copied.
     */
    public List<Point> polygonPoints = new ArrayList<>();

    public Geofence(Builder builder) {
        super(builder);
        // Null builder values are skipped, so a field never set on the builder stays "" or an
        // empty list rather than becoming null.
        if (builder.name != null) name = builder.name;
        if (builder.code != null) code = builder.code;
        if (builder.description != null) description = builder.description;
        if (builder.infoHtml != null) infoHtml = builder.infoHtml;
        if (builder.buildingIdentifier != null) buildingIdentifier = builder.buildingIdentifier;
        if (builder.floorIdentifier != null) floorIdentifier = builder.floorIdentifier;
        if (builder.polygonPoints != null) polygonPoints = builder.polygonPoints;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so swapping any two reads would put one
     * string's value into another field.
     */
    protected Geofence(Parcel in) {
        super(in);
        name = in.readString();
        code = in.readString();
        description = in.readString();
        infoHtml = in.readString();
        buildingIdentifier = in.readString();
        floorIdentifier = in.readString();
        // Appends to the list made by the field initializer, reading each element with
        // Point.CREATOR.
        in.readTypedList(polygonPoints, Point.CREATOR);
    }

    public final String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public final String getFloorIdentifier() {
        return floorIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        Geofence that = (Geofence) o;
        // Only name, code, building, floor and polygon are compared, so two geofences that differ
        // only in description or infoHtml are equal.
        return name.equals(that.name) && code.equals(that.code) && buildingIdentifier.equals(that.buildingIdentifier)
                && floorIdentifier.equals(that.floorIdentifier) && polygonPoints.equals(that.polygonPoints);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares (code and building are left out), so
        // equal geofences still get equal hashes.
        int result = super.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + floorIdentifier.hashCode();
        return 31 * result + polygonPoints.hashCode();
    }

    @Override
    public String toString() {
        return "Geofence{name='" + name + "', code='" + code + "', buildingIdentifier='" + buildingIdentifier
                + "', floorIdentifier='" + floorIdentifier + "', polygonPoints=" + polygonPoints + "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Resource fields are written first, to match super(in) at the start of the Parcel
        // constructor.
        writeResourceToParcel(dest);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(description);
        dest.writeString(infoHtml);
        dest.writeString(buildingIdentifier);
        dest.writeString(floorIdentifier);
        dest.writeTypedList(polygonPoints);
    }

    public static final Creator<Geofence> CREATOR = new Creator<Geofence>() {
        @Override
        public Geofence createFromParcel(Parcel in) {
            return new Geofence(in);
        }

        @Override
        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };

    public static class Builder extends Resource.Builder<Builder> {
        public String name;
        public String code;
        public String description;
        public String infoHtml;
        public String buildingIdentifier;
        public String floorIdentifier;
        public List<Point> polygonPoints;

        public Builder() {
        }

        public Builder(Geofence geofence) {
            super(geofence);
            name = geofence.name;
            code = geofence.code;
            description = geofence.description;
            infoHtml = geofence.infoHtml;
            buildingIdentifier = geofence.buildingIdentifier;
            floorIdentifier = geofence.floorIdentifier;
            // Assigns the same list object, so adding points through this builder also changes the
            // point list of the source geofence.
            polygonPoints = geofence.polygonPoints;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder infoHtml(String infoHtml) {
            this.infoHtml = infoHtml;
            return this;
        }

        public Builder buildingIdentifier(String buildingIdentifier) {
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        public Builder floorIdentifier(String floorIdentifier) {
            this.floorIdentifier = floorIdentifier;
            return this;
        }

        public Builder polygonPoints(List<Point> polygonPoints) {
            this.polygonPoints = polygonPoints;
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
