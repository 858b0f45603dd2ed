/*
 * Immutable snapshot of one computed position with its time, provider, accuracy, quality flags,
 * orientation angles, free-form string fields and device id. Every instance comes from a Builder:
 * one builder constructor starts from the four required values, and the other copies an existing
 * Location so a caller can change a few fields and build a new one. The spatial getters delegate
 * to the Point. writeToParcel and CREATOR share a fixed field order, and any new field must be
 * added to both at the same position.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import es.zaltaren.sdk.model.cartography.Point;

/**
 * A position computed by the SDK: where (a {@link Point}), when, how accurate, and which way the
 * device points, both as a compass bearing and in the building's frame.
 */
public class Location implements Parcelable {

    /**
     * Whether the positioning considers a value reliable.
     */
    public enum Quality {
        /**
         * Written to parcels by name and restored with valueOf, so renaming a constant breaks
         * reading parcels written with the old name.
         */
        HIGH, LOW
    }

    private final long time;
    private final String provider;
    private final Point position;
    private final float accuracy;
    private final Quality quality;
    private final Angle bearing;
    private final Angle cartesianBearing;
    private final Quality bearingQuality;
    private final Angle pitch;
    private final Angle roll;
    /**
     * The map comes from the builder; a Builder made from this Location copies it, so edits there
     * do not reach this instance.
     */
    private final Map<String, String> customFields;
    private final String deviceId;

    public Location(Builder builder) {
        time = builder.timestamp;
        provider = builder.provider;
        position = builder.position;
        accuracy = builder.accuracy;
        quality = builder.quality;
        bearing = builder.bearing;
        cartesianBearing = builder.cartesianBearing;
        bearingQuality = builder.bearingQuality;
        pitch = builder.pitch;
        roll = builder.roll;
        customFields = builder.customFields;
        deviceId = builder.deviceId;
    }

    /** Milliseconds since the epoch. */
    public final long getTime() {
        return time;
    }

    public final String getProvider() {
        return provider;
    }

    public final Point getPosition() {
        return position;
    }

    /**
     * Building, floor, coordinate and indoor or outdoor answers all come from position, so these
     * getters need a non-null position.
     */
    public final String getBuildingIdentifier() {
        return position.getBuildingIdentifier();
    }

    public final String getFloorIdentifier() {
        return position.getFloorIdentifier();
    }

    public final Coordinate getCoordinate() {
        return position.getCoordinate();
    }

    public final CartesianCoordinate getCartesianCoordinate() {
        return position.getCartesianCoordinate();
    }

    public final boolean isIndoor() {
        return position.isIndoor();
    }

    public final boolean isOutdoor() {
        return position.isOutdoor();
    }

    /** Radius in metres. */
    public final float getAccuracy() {
        return accuracy;
    }

    public final Quality getQuality() {
        return quality;
    }

    /** Compass bearing (clockwise from north). */
    public final Angle getBearing() {
        return bearing;
    }

    /** Bearing in the building's frame, from its x axis. */
    public final Angle getCartesianBearing() {
        return cartesianBearing;
    }

    public final boolean hasCartesianBearing() {
        // The builder leaves cartesianBearing null until one of its cartesianBearing methods sets
        // it, so null means there is no building-frame bearing.
        return cartesianBearing != null;
    }

    public final Quality getBearingQuality() {
        return bearingQuality;
    }

    public final Angle getPitch() {
        return pitch;
    }

    public final Angle getRoll() {
        return roll;
    }

    public final Map<String, String> getCustomFields() {
        return customFields;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "Location{time=" + time + ", provider='" + provider + "', position=" + position + ", accuracy=" + accuracy
                + ", quality=" + quality + ", bearing=" + bearing + ", cartesianBearing=" + cartesianBearing
                + ", bearingQuality=" + bearingQuality + ", deviceId='" + deviceId + "', customFields=" + customFields + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the parcel format: CREATOR reads time, provider, position,
        // accuracy, quality, the two bearings, bearing quality, pitch, roll, custom fields and
        // device id in exactly this sequence.
        dest.writeLong(time);
        dest.writeString(provider);
        dest.writeParcelable(position, flags);
        dest.writeFloat(accuracy);
        // Enums are written as their name strings, so quality and bearingQuality must be non-null
        // when writing.
        dest.writeString(quality.name());
        dest.writeParcelable(bearing, flags);
        dest.writeParcelable(cartesianBearing, flags);
        dest.writeString(bearingQuality.name());
        dest.writeParcelable(pitch, flags);
        dest.writeParcelable(roll, flags);
        // The map goes through Java serialization, so it must be a Serializable map, such as the
        // HashMap the builder creates by default.
        dest.writeSerializable((Serializable) customFields);
        dest.writeString(deviceId);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        @SuppressWarnings("unchecked")
        public Location createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the first four reads take time, provider,
            // position and accuracy in the order they were written.
            Builder b = new Builder(in.readLong(), in.readString(),
                    in.<Point>readParcelable(Point.class.getClassLoader()), in.readFloat());
            b.quality = Quality.valueOf(in.readString());
            // Each Parcelable is read with its own class's loader so the framework can find the
            // Angle and Point classes.
            b.bearing = in.readParcelable(Angle.class.getClassLoader());
            b.cartesianBearing = in.readParcelable(Angle.class.getClassLoader());
            b.bearingQuality = Quality.valueOf(in.readString());
            b.pitch = in.readParcelable(Angle.class.getClassLoader());
            b.roll = in.readParcelable(Angle.class.getClassLoader());
            // Unchecked cast: the parcel only reports a Serializable, and the map type is taken
            // from what writeToParcel wrote.
            b.customFields = (Map<String, String>) in.readSerializable();
            b.deviceId = in.readString();
            return b.build();
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * Unset values: quality and bearing quality LOW, angles EMPTY, no cartesian bearing, no custom
     * fields, device id "".
     */
    public static final class Builder {
        private long timestamp;
        private String provider;
        private Point position;
        private float accuracy;
        private Quality quality = Quality.LOW;
        private Angle bearing = Angle.EMPTY;
        private Angle cartesianBearing;
        private Quality bearingQuality = Quality.LOW;
        private Angle pitch = Angle.EMPTY;
        private Angle roll = Angle.EMPTY;
        /**
         * Each builder starts with its own empty map.
         */
        private Map<String, String> customFields = new HashMap<>();
        private String deviceId = "";

        public Builder(long timestamp, String provider, Point position, float accuracy) {
            this.timestamp = timestamp;
            this.provider = provider;
            this.position = position;
            this.accuracy = accuracy;
        }

        public Builder(Location location) {
            timestamp = location.time;
            provider = location.provider;
            position = location.position;
            accuracy = location.accuracy;
            quality = location.quality;
            bearing = location.bearing;
            cartesianBearing = location.cartesianBearing;
            bearingQuality = location.bearingQuality;
            pitch = location.pitch;
            roll = location.roll;
            // The map is copied so a builder derived from a Location can change custom fields
            // without changing that Location; the Point and Angle references are shared as they
            // are.
            customFields = new HashMap<>(location.customFields);
            deviceId = location.deviceId;
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder position(Point position) {
            this.position = position;
            return this;
        }

        public Builder quality(Quality quality) {
            this.quality = quality;
            return this;
        }

        public Builder bearing(Angle bearing) {
            this.bearing = bearing;
            return this;
        }

        /**
         * Sets the compass bearing and the bearing in the building's frame.
         */
        public Builder cartesianBearing(Angle bearing, Angle cartesianBearing, Quality bearingQuality) {
            this.bearing = bearing;
            this.cartesianBearing = cartesianBearing;
            this.bearingQuality = bearingQuality;
            return this;
        }

        public Builder cartesianBearing(Angle bearing, Angle cartesianBearing) {
            // Keeps the current bearingQuality: LOW for a fresh builder, or the copied Location's
            // value.
            return cartesianBearing(bearing, cartesianBearing, bearingQuality);
        }

        public Builder pitch(Angle pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder roll(Angle roll) {
            this.roll = roll;
            return this;
        }

        public Builder customFields(Map<String, String> customFields) {
            // Null becomes an empty map; a non-null map is stored as given, not copied, so later
            // changes made by the caller show through.
            this.customFields = customFields != null ? customFields : new HashMap<String, String>();
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Location build() {
            return new Location(this);
        }
    }
}
