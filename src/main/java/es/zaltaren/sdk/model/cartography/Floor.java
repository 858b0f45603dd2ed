/*
 * Adds a floor's building identifier, name, level, floor number, altitude, map address and scale
 * to the shared resource fields, built by its Builder or from a Parcel. Unset strings and the map
 * address keep non-null defaults, unset numbers stay 0, and altitude stays NaN unless it is given.
 * writeToParcel writes the shared resource fields and then these seven in the order the Parcel
 * constructor reads them.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;

import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.URL;

/**
 * A floor of a building, with its map image and scale.
 */
public class Floor extends Resource {

    public String buildingIdentifier = "";
    public String name = "";
    public int level;
    public int floor;
    public double altitude = Double.NaN;
    public URL mapUrl = URL.EMPTY;
    /** Map pixels per metre. */
    public double scale;

    public Floor(Builder builder) {
        super(builder);
        if (builder.buildingIdentifier != null) buildingIdentifier = builder.buildingIdentifier;
        if (builder.name != null) name = builder.name;
        level = builder.level;
        floor = builder.floor;
        // Copied even when unset, so an altitude that was never given stays NaN, the builder's
        // default.
        altitude = builder.altitude;
        if (builder.mapUrl != null) mapUrl = builder.mapUrl;
        // Zero when the builder never set it.
        scale = builder.scale;
    }

    protected Floor(Parcel in) {
        super(in);
        buildingIdentifier = in.readString();
        name = in.readString();
        level = in.readInt();
        floor = in.readInt();
        altitude = in.readDouble();
        mapUrl = in.readParcelable(URL.class.getClassLoader());
        scale = in.readDouble();
    }

    public final String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public final int getLevel() {
        return level;
    }

    /**
     * Returns the empty string when no map address was given, since mapUrl defaults to URL.EMPTY.
     */
    public final String getMapUrl() {
        return mapUrl.toString();
    }

    public final double getScale() {
        return scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        Floor that = (Floor) o;
        // Double.compare treats two NaN altitudes as equal, which == would not, so floors without
        // an altitude can still be equal; it also tells 0.0 from -0.0.
        return level == that.level && floor == that.floor && Double.compare(that.altitude, altitude) == 0
                && Double.compare(that.scale, scale) == 0 && buildingIdentifier.equals(that.buildingIdentifier)
                && name.equals(that.name) && mapUrl.equals(that.mapUrl);
    }

    @Override
    public int hashCode() {
        // Adds only the building identifier, level and map address to the resource hash. equals
        // compares all three, so equal floors hash alike.
        int result = super.hashCode();
        result = 31 * result + buildingIdentifier.hashCode();
        result = 31 * result + level;
        return 31 * result + mapUrl.hashCode();
    }

    @Override
    public String toString() {
        return "Floor{buildingIdentifier='" + buildingIdentifier + "', name='" + name + "', level=" + level
                + ", mapUrl=" + mapUrl + ", scale=" + scale + "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeResourceToParcel(dest);
        dest.writeString(buildingIdentifier);
        dest.writeString(name);
        dest.writeInt(level);
        dest.writeInt(floor);
        dest.writeDouble(altitude);
        // Written between altitude and scale; the Parcel constructor must read in this same order.
        dest.writeParcelable(mapUrl, flags);
        dest.writeDouble(scale);
    }

    public static final Creator<Floor> CREATOR = new Creator<Floor>() {
        @Override
        public Floor createFromParcel(Parcel in) {
            return new Floor(in);
        }

        @Override
        public Floor[] newArray(int size) {
            return new Floor[size];
        }
    };

    /**
     * Binding T to this Builder makes the inherited setters return Floor.Builder, so they chain
     * with the floor setters.
     */
    public static final class Builder extends Resource.Builder<Builder> {
        public String buildingIdentifier;
        public String name;
        public int level;
        public int floor;
        /**
         * NaN by default, so a floor built without an altitude carries NaN rather than 0.
         */
        public double altitude = Double.NaN;
        public URL mapUrl;
        public double scale;

        public Builder buildingIdentifier(String buildingIdentifier) {
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder level(int level) {
            this.level = level;
            return this;
        }

        public Builder floor(int floor) {
            this.floor = floor;
            return this;
        }

        public Builder altitude(double altitude) {
            this.altitude = altitude;
            return this;
        }

        public Builder mapUrl(URL mapUrl) {
            this.mapUrl = mapUrl;
            return this;
        }

        public Builder scale(double scale) {
            this.scale = scale;
            return this;
        }

        public Floor build() {
            return new Floor(this);
        }
    }
}
