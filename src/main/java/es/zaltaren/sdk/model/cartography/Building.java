/*
 * Describes a building's geographic placement and descriptive data on top of the shared resource
 * fields, and gives every field a non-null default that a null builder value leaves in place. A
 * building can also be rebuilt from a Parcel, which reads the shared resource fields and then
 * these nine in the order writeToParcel writes them. routePointsForDevice parses a per-device
 * route stored as JSON in the custom fields. Equality compares all fields, while hashing uses a
 * subset of them, so equal buildings still hash alike.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

/**
 * A building: its place (centre, size, rotation of its x axis from east) and descriptive data.
 */
public class Building extends Resource {

    /**
     * Custom field prefix of a device's route: "route_points_" + device id holds a JSON array of
     * {"floor_id", "x", "y"} points in the building's cartesian frame.
     */
    public static final String ROUTE_POINTS_FIELD_PREFIX = "route_points_";

    /** Returned where a building is looked up and not found. */
    public static final Building NOT_FOUND = ((Builder) new Builder().identifier("-1")).build();

    /**
     * Every field starts non-null, as either the empty string or an EMPTY constant; equals and
     * hashCode call methods on these fields without null checks.
     */
    public String name = "";
    public String address = "";
    public String infoHtml = "";
    public String userIdentifier = "";
    public URL pictureUrl = URL.EMPTY;
    public URL pictureThumbUrl = URL.EMPTY;
    public Coordinate center = Coordinate.EMPTY;
    public Dimensions dimensions = Dimensions.EMPTY;
    public Angle rotation = Angle.EMPTY;

    public Building(Builder builder) {
        super(builder);
        if (builder.name != null) name = builder.name;
        if (builder.address != null) address = builder.address;
        if (builder.infoHtml != null) infoHtml = builder.infoHtml;
        if (builder.userIdentifier != null) userIdentifier = builder.userIdentifier;
        if (builder.pictureUrl != null) pictureUrl = builder.pictureUrl;
        if (builder.pictureThumbUrl != null) pictureThumbUrl = builder.pictureThumbUrl;
        if (builder.center != null) center = builder.center;
        if (builder.dimensions != null) dimensions = builder.dimensions;
        if (builder.rotation != null) rotation = builder.rotation;
    }

    protected Building(Parcel in) {
        super(in);
        name = in.readString();
        address = in.readString();
        infoHtml = in.readString();
        userIdentifier = in.readString();
        // Each nested value is read with its own class's loader so the parcel can recreate the
        // URL, Coordinate, Dimensions and Angle instances; the reads must follow the order of
        // writeToParcel.
        pictureUrl = in.readParcelable(URL.class.getClassLoader());
        pictureThumbUrl = in.readParcelable(URL.class.getClassLoader());
        center = in.readParcelable(Coordinate.class.getClassLoader());
        dimensions = in.readParcelable(Dimensions.class.getClassLoader());
        rotation = in.readParcelable(Angle.class.getClassLoader());
    }

    public final String getName() {
        return name;
    }

    public final Coordinate getCenter() {
        return center;
    }

    public final Dimensions getDimensions() {
        return dimensions;
    }

    public final Angle getRotation() {
        return rotation;
    }

    /**
     * The route configured on the dashboard for a device (custom field
     * {@link #ROUTE_POINTS_FIELD_PREFIX} + device id); empty when there is none or it is unreadable.
     */
    public List<Point> routePointsForDevice(long deviceId) {
        List<Point> points = new ArrayList<>();
        // For deviceId 42 the key is "route_points_42".
        String json = customFields.get(ROUTE_POINTS_FIELD_PREFIX + deviceId);
        // A missing field and an empty field both return an empty, mutable list rather than null.
        if (json == null || json.isEmpty()) {
            return points;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject point = array.getJSONObject(i);
                // Missing keys take defaults: floor id "-1" and coordinates 0.0. For example,
                // {"x": 3} gives a point on floor "-1" at (3.0, 0.0).
                points.add(new Point(this, point.optString("floor_id", "-1"),
                        new CartesianCoordinate(point.optDouble("x", 0.0), point.optDouble("y", 0.0))));
            }
        } catch (JSONException e) {
            // Text that is not a JSON array, or any element that is not a JSON object, drops the
            // points already parsed, so the result is all or nothing.
            points.clear();
        }
        return points;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // super.equals checks the exact class, so the cast below cannot fail.
        if (!super.equals(o)) return false;
        Building that = (Building) o;
        return name.equals(that.name) && address.equals(that.address) && infoHtml.equals(that.infoHtml)
                && userIdentifier.equals(that.userIdentifier) && pictureUrl.equals(that.pictureUrl)
                && pictureThumbUrl.equals(that.pictureThumbUrl) && center.equals(that.center)
                && dimensions.equals(that.dimensions) && rotation.equals(that.rotation);
    }

    @Override
    public int hashCode() {
        // Adds only name, centre, dimensions and rotation to the resource hash. These are a subset
        // of what equals compares, so equal buildings still hash alike.
        int result = super.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + center.hashCode();
        result = 31 * result + dimensions.hashCode();
        return 31 * result + rotation.hashCode();
    }

    @Override
    public String toString() {
        return "Building{name='" + name + "', center=" + center + ", dimensions=" + dimensions
                + ", rotation=" + rotation + "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The shared resource fields go first, because the Parcel constructor reads them through
        // super(in) before anything else.
        writeResourceToParcel(dest);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(infoHtml);
        dest.writeString(userIdentifier);
        dest.writeParcelable(pictureUrl, flags);
        dest.writeParcelable(pictureThumbUrl, flags);
        dest.writeParcelable(center, flags);
        dest.writeParcelable(dimensions, flags);
        dest.writeParcelable(rotation, flags);
    }

    public static final Creator<Building> CREATOR = new Creator<Building>() {
        @Override
        public Building createFromParcel(Parcel in) {
            return new Building(in);
        }

        @Override
        public Building[] newArray(int size) {
            return new Building[size];
        }
    };

    /**
     * Its inherited setters return Resource.Builder, which subclasses override; a null value
     * leaves the building's default.
     */
    public static class Builder extends Resource.Builder<Resource.Builder> {
        /**
         * The class binds T to Resource.Builder, so identifier and the other inherited setters
         * return Resource.Builder. Their result must be cast back to Building.Builder to reach
         * name, center or build, as NOT_FOUND does.
         */
        public String name;
        public String address;
        public String infoHtml;
        public String userIdentifier;
        public URL pictureUrl;
        public URL pictureThumbUrl;
        public Coordinate center;
        public Dimensions dimensions;
        public Angle rotation;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder infoHtml(String infoHtml) {
            this.infoHtml = infoHtml;
            return this;
        }

        public Builder userIdentifier(String userIdentifier) {
            this.userIdentifier = userIdentifier;
            return this;
        }

        public Builder pictureUrl(URL pictureUrl) {
            this.pictureUrl = pictureUrl;
            return this;
        }

        public Builder pictureThumbUrl(URL pictureThumbUrl) {
            this.pictureThumbUrl = pictureThumbUrl;
            return this;
        }

        public Builder center(Coordinate center) {
            this.center = center;
            return this;
        }

        public Builder dimensions(Dimensions dimensions) {
            this.dimensions = dimensions;
            return this;
        }

        public Builder rotation(Angle rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Each call makes a new Building, but every building built from the same builder shares
         * the customFields map it holds.
         */
        public Building build() {
            return new Building(this);
        }
    }
}
