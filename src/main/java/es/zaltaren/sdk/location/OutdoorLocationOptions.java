/*
 * Holds the outdoor-positioning and building-detection settings as an immutable value. The value
 * is built through the nested Builder and carried across processes as a Parcelable. Every setting
 * is a nullable wrapper, so an unset value stays distinct from false or zero. The Builder copy
 * constructor lets a caller start from existing options and change a few. writeToParcel and
 * CREATOR write and read the same ten values in the same order, and reading goes back through the
 * Builder, so the fields, the parcel writes and the parcel reads must be kept in step when a
 * setting is added.
 */
package es.zaltaren.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the SDK finds the building the user is in and reports positions outdoors. Every value is
 * null until set, so the remote configuration can fill what the app leaves out.
 */
public class OutdoorLocationOptions implements Parcelable {

    /** Average GNSS SNR above which the user counts as outdoors when the server gives no value. */
    public static final float DEFAULT_AVERAGE_SNR_THRESHOLD = 28.0F;

    /**
     * Signals used to detect the building.
     */
    public enum BuildingDetector {
        /**
         * Each constant fixes which scans it needs: GPS_PROXIMITY uses neither Wi-Fi nor BLE, and
         * WIFI_AND_BLE uses both. The constant names are what goes into a parcel, so renaming one
         * makes valueOf throw when reading a parcel written with the old name.
         */
        GPS_PROXIMITY(false, false), WIFI(true, false), BLE(false, true), WIFI_AND_BLE(true, true);

        private final boolean wifi;
        private final boolean ble;

        BuildingDetector(boolean wifi, boolean ble) {
            this.wifi = wifi;
            this.ble = ble;
        }

        /**
         * True for WIFI and WIFI_AND_BLE only.
         */
        public boolean useWifi() {
            return wifi;
        }

        /**
         * True for BLE and WIFI_AND_BLE only.
         */
        public boolean useBle() {
            return ble;
        }
    }

    private final BuildingDetector buildingDetector;
    private final Boolean scansBasedDetectorAlwaysOn;
    private final Boolean useGeofencesInBuildingSelector;
    private final Integer computeInterval;
    private final Integer updateInterval;
    private final Integer minimumOutdoorLocationAccuracy;
    private final Boolean enableOutdoorPositions;
    private final Float averageSnrThreshold;
    private final Boolean centerPositionInBuildingDuringTransition;
    private final Boolean enableOpenSkyDetector;

    /**
     * Copies the builder's values at this moment, so later setter calls on the same builder do not
     * reach this instance.
     */
    public OutdoorLocationOptions(Builder builder) {
        buildingDetector = builder.buildingDetector;
        scansBasedDetectorAlwaysOn = builder.scansBasedDetectorAlwaysOn;
        useGeofencesInBuildingSelector = builder.useGeofencesInBuildingSelector;
        computeInterval = builder.computeInterval;
        updateInterval = builder.updateInterval;
        minimumOutdoorLocationAccuracy = builder.minimumOutdoorLocationAccuracy;
        enableOutdoorPositions = builder.enableOutdoorPositions;
        averageSnrThreshold = builder.averageSnrThreshold;
        centerPositionInBuildingDuringTransition = builder.centerPositionInBuildingDuringTransition;
        enableOpenSkyDetector = builder.enableOpenSkyDetector;
    }

    public final BuildingDetector getBuildingDetector() {
        return buildingDetector;
    }

    public final Boolean isScansBasedDetectorAlwaysOn() {
        return scansBasedDetectorAlwaysOn;
    }

    public final Boolean useGeofencesInBuildingSelector() {
        return useGeofencesInBuildingSelector;
    }

    public final Integer getComputeInterval() {
        return computeInterval;
    }

    public final Integer getUpdateInterval() {
        return updateInterval;
    }

    public final Integer getMinimumOutdoorLocationAccuracy() {
        return minimumOutdoorLocationAccuracy;
    }

    public final Boolean isOutdoorPositionsEnabled() {
        return enableOutdoorPositions;
    }

    public final Float getAverageSnrThreshold() {
        return averageSnrThreshold;
    }

    public final Boolean centerPositionInBuildingDuringTransition() {
        return centerPositionInBuildingDuringTransition;
    }

    public final Boolean enableOpenSkyDetector() {
        return enableOpenSkyDetector;
    }

    /**
     * Whether the threshold given here replaces the server's: only a set value other than the
     * default does.
     */
    public final boolean overrideSnrServervalue() {
        // The Float is unboxed here, so the comparison is numeric: null gives false, 28.0 gives
        // false, and 30.0 gives true.
        return averageSnrThreshold != null && averageSnrThreshold != DEFAULT_AVERAGE_SNR_THRESHOLD;
    }

    @Override
    public String toString() {
        // Unset values print as null.
        return "OutdoorLocationOptions{buildingDetector=" + buildingDetector
                + ", scansBasedDetectorAlwaysOn=" + scansBasedDetectorAlwaysOn
                + ", useGeofencesInBuildingSelector=" + useGeofencesInBuildingSelector
                + ", computeInterval=" + computeInterval + ", updateInterval=" + updateInterval
                + ", minimumOutdoorLocationAccuracy=" + minimumOutdoorLocationAccuracy
                + ", enableOutdoorPositions=" + enableOutdoorPositions + ", averageSnrThreshold=" + averageSnrThreshold
                + ", centerPositionInBuildingDuringTransition=" + centerPositionInBuildingDuringTransition
                + ", enableOpenSkyDetector=" + enableOpenSkyDetector + '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The detector is written as its constant name rather than the enum object, and a null
        // detector is written as a null value so it comes back unset. writeValue tags each entry
        // with its type, which lets the boxed wrappers, nulls included, round-trip.
        dest.writeValue(buildingDetector == null ? null : buildingDetector.name());
        dest.writeValue(scansBasedDetectorAlwaysOn);
        dest.writeValue(useGeofencesInBuildingSelector);
        dest.writeValue(computeInterval);
        dest.writeValue(updateInterval);
        dest.writeValue(minimumOutdoorLocationAccuracy);
        dest.writeValue(enableOutdoorPositions);
        dest.writeValue(averageSnrThreshold);
        dest.writeValue(centerPositionInBuildingDuringTransition);
        dest.writeValue(enableOpenSkyDetector);
    }

    public static final Creator<OutdoorLocationOptions> CREATOR = new Creator<OutdoorLocationOptions>() {
        @Override
        public OutdoorLocationOptions createFromParcel(Parcel in) {
            // Only strings and boxed primitives are read below, and each readValue call gets this
            // loader.
            ClassLoader loader = OutdoorLocationOptions.class.getClassLoader();
            Builder b = new Builder();
            // Reads must follow the order writeToParcel used. valueOf throws
            // IllegalArgumentException if the name matches no constant.
            String detector = (String) in.readValue(loader);
            b.buildingDetector = detector == null ? null : BuildingDetector.valueOf(detector);
            // Each cast matches the wrapper type written at the same position, so reading out of
            // order would throw ClassCastException.
            b.scansBasedDetectorAlwaysOn = (Boolean) in.readValue(loader);
            b.useGeofencesInBuildingSelector = (Boolean) in.readValue(loader);
            b.computeInterval = (Integer) in.readValue(loader);
            b.updateInterval = (Integer) in.readValue(loader);
            b.minimumOutdoorLocationAccuracy = (Integer) in.readValue(loader);
            b.enableOutdoorPositions = (Boolean) in.readValue(loader);
            b.averageSnrThreshold = (Float) in.readValue(loader);
            b.centerPositionInBuildingDuringTransition = (Boolean) in.readValue(loader);
            b.enableOpenSkyDetector = (Boolean) in.readValue(loader);
            // Building through the Builder reuses the one constructor that copies every field.
            return b.build();
        }

        @Override
        public OutdoorLocationOptions[] newArray(int size) {
            return new OutdoorLocationOptions[size];
        }
    };

    /**
     * Mutable holder for the same ten values. Every setter accepts null to clear a value and
     * returns this for chaining. One builder can produce several instances, each with the values
     * it held at its build() call.
     */
    public static final class Builder {
        private BuildingDetector buildingDetector;
        private Boolean scansBasedDetectorAlwaysOn;
        private Boolean useGeofencesInBuildingSelector;
        private Integer computeInterval;
        private Integer updateInterval;
        private Integer minimumOutdoorLocationAccuracy;
        private Boolean enableOutdoorPositions;
        private Float averageSnrThreshold;
        private Boolean centerPositionInBuildingDuringTransition;
        private Boolean enableOpenSkyDetector;

        public Builder() {
        }

        /**
         * Copies the given options; null gives an empty builder.
         */
        public Builder(OutdoorLocationOptions options) {
            // A null source leaves every field null, the same as new Builder().
            if (options == null) {
                return;
            }
            // The nested class reads the private fields directly, so the copy starts with exactly
            // the source's values, nulls included.
            buildingDetector = options.buildingDetector;
            scansBasedDetectorAlwaysOn = options.scansBasedDetectorAlwaysOn;
            useGeofencesInBuildingSelector = options.useGeofencesInBuildingSelector;
            computeInterval = options.computeInterval;
            updateInterval = options.updateInterval;
            minimumOutdoorLocationAccuracy = options.minimumOutdoorLocationAccuracy;
            enableOutdoorPositions = options.enableOutdoorPositions;
            averageSnrThreshold = options.averageSnrThreshold;
            centerPositionInBuildingDuringTransition = options.centerPositionInBuildingDuringTransition;
            enableOpenSkyDetector = options.enableOpenSkyDetector;
        }

        public Builder buildingDetector(BuildingDetector buildingDetector) {
            this.buildingDetector = buildingDetector;
            return this;
        }

        public Builder scansBasedDetectorAlwaysOn(Boolean value) {
            this.scansBasedDetectorAlwaysOn = value;
            return this;
        }

        public Builder useGeofencesInBuildingSelector(Boolean value) {
            this.useGeofencesInBuildingSelector = value;
            return this;
        }

        public Builder computeInterval(Integer computeInterval) {
            this.computeInterval = computeInterval;
            return this;
        }

        public Builder updateInterval(Integer updateInterval) {
            this.updateInterval = updateInterval;
            return this;
        }

        public Builder minimumOutdoorLocationAccuracy(Integer accuracy) {
            this.minimumOutdoorLocationAccuracy = accuracy;
            return this;
        }

        public Builder enableOutdoorPositions(Boolean value) {
            this.enableOutdoorPositions = value;
            return this;
        }

        /**
         * Setting exactly 28.0 is stored like any other value, but overrideSnrServervalue then
         * reports false, so it does not override the server's threshold.
         */
        public Builder averageSnrThreshold(Float threshold) {
            this.averageSnrThreshold = threshold;
            return this;
        }

        public Builder centerPositionInBuildingDuringTransition(Boolean value) {
            this.centerPositionInBuildingDuringTransition = value;
            return this;
        }

        public Builder enableOpenSkyDetector(Boolean value) {
            this.enableOpenSkyDetector = value;
            return this;
        }

        /**
         * Each call makes a new, separate instance from the current values.
         */
        public OutdoorLocationOptions build() {
            return new OutdoorLocationOptions(this);
        }
    }
}
