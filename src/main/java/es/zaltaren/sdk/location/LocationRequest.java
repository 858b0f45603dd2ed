/*
 * Carries the options of one positioning session as an immutable value built through Builder, and
 * moves it between components as a Parcelable. Builder fields flow into the constructor, which
 * copies the two lists and substitutes default outdoor options. Builder(request) copies everything
 * back out to derive a changed request. writeToParcel and CREATOR must list the fields in the same
 * order, and CREATOR rebuilds through Builder, so the constructor's copying and defaulting apply
 * again on the receiving side. equals and hashCode compare requests by value.
 */
package es.zaltaren.sdk.location;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.BeaconFilter;

/**
 * What a positioning session uses: building, sensors, motion mode, intervals, route and the
 * foreground notification. The sensor and interval values are null until set, so the remote
 * configuration fills those the app leaves out (see the internal config mapper); route and
 * outdoor options are always set.
 */
public class LocationRequest implements Parcelable {

    /**
     * These constants are for callers; the builder does not apply them, so a request built without
     * motionMode or realtimeUpdateInterval holds null for those.
     */
    public static final MotionMode DEFAULT_MOTION_MODE = MotionMode.BY_FOOT;
    public static final RealtimeUpdateInterval DEFAULT_REALTIME_UPDATE_INTERVAL = RealtimeUpdateInterval.NEVER;

    /**
     * How the user moves, which selects the positioning model.
     */
    public enum MotionMode {
        /**
         * Each constant's name is its parcel form, as writeToParcel and CREATOR show.
         */
        BY_FOOT, BY_CAR, RADIOMAX, BY_FOOT_VISUAL_ODOMETRY, VEHICLE_VISUAL_ODOMETRY
    }

    /**
     * How often the device's position is uploaded for realtime tracking.
     */
    public enum RealtimeUpdateInterval {
        /**
         * SLOW is 30000 ms (30 s) and BATTERY_SAVER 60000 ms (one minute). NEVER holds
         * Integer.MAX_VALUE, 2147483647 ms or about 24.9 days, rather than a special marker, so
         * getInterval always returns a positive int.
         */
        SLOW(30000), BATTERY_SAVER(60000), NEVER(Integer.MAX_VALUE);

        private final int interval;

        RealtimeUpdateInterval(int interval) {
            this.interval = interval;
        }

        /**
         * Milliseconds between uploads.
         */
        public int getInterval() {
            return interval;
        }
    }

    /**
     * These are boxed so null can mean not set. The getters return the boxed values as they are,
     * so unboxing one that was never set throws NullPointerException.
     */
    private final Boolean useWifi;
    private final Boolean useBle;
    private final Boolean useGps;
    private final Boolean useBarometer;
    private final String buildingIdentifier;
    private final Boolean useGyro;
    private final Boolean useCompass;
    private final Boolean ignoreWifiThrottling;
    private final Boolean autoEnableBleDuringPositioning;
    private final Boolean useDeadReckoning;
    private final MotionMode motionMode;
    private final Boolean useForegroundService;
    private final Boolean useLocationsCache;
    private final Boolean useBatterySaver;
    private final RealtimeUpdateInterval realtimeUpdateInterval;
    private final Float smallestDisplacement;
    private final Integer interval;
    private final Boolean preloadInfo;
    private final List<BeaconFilter> beaconFilters;
    private final Notification foregroundServiceNotification;
    private final OutdoorLocationOptions outdoorLocationOptions;
    /**
     * Unlike the boxed flags, this is a primitive that defaults to false when the builder never
     * sets it.
     */
    private final boolean locationDelimitedByRoute;
    /**
     * This is boxed: the builder starts it at 0, but routeId(null) leaves it null, and the parcel
     * keeps that null.
     */
    private final Integer routeId;
    private final List<Point> routePoints;

    /**
     * Takes the builder's values as they stand. The notification and outdoor options are kept by
     * reference, while the two lists are copied so the builder can be reused without changing this
     * request.
     */
    public LocationRequest(Builder builder) {
        useWifi = builder.useWifi;
        useBle = builder.useBle;
        useGps = builder.useGps;
        useBarometer = builder.useBarometer;
        buildingIdentifier = builder.buildingIdentifier;
        useGyro = builder.useGyro;
        useCompass = builder.useCompass;
        ignoreWifiThrottling = builder.ignoreWifiThrottling;
        autoEnableBleDuringPositioning = builder.autoEnableBleDuringPositioning;
        useDeadReckoning = builder.useDeadReckoning;
        motionMode = builder.motionMode;
        useForegroundService = builder.useForegroundService;
        useLocationsCache = builder.useLocationsCache;
        useBatterySaver = builder.useBatterySaver;
        realtimeUpdateInterval = builder.realtimeUpdateInterval;
        smallestDisplacement = builder.smallestDisplacement;
        interval = builder.interval;
        preloadInfo = builder.preloadInfo;
        // A fresh list each time, so later addBeaconFilters calls on the same builder do not reach
        // this request.
        beaconFilters = new ArrayList<>(builder.beaconFilters);
        foregroundServiceNotification = builder.foregroundServiceNotification;
        // A null from the builder, whether never set or read from a parcel, becomes a
        // default-built OutdoorLocationOptions. This lets equals call toString on it without a
        // null check.
        outdoorLocationOptions = builder.outdoorLocationOptions != null
                ? builder.outdoorLocationOptions : new OutdoorLocationOptions.Builder().build();
        locationDelimitedByRoute = builder.locationDelimitedByRoute;
        routeId = builder.routeId;
        routePoints = new ArrayList<>(builder.routePoints);
    }

    public final Boolean useWifi() {
        return useWifi;
    }

    public final Boolean useBle() {
        return useBle;
    }

    public final Boolean useGps() {
        return useGps;
    }

    public final Boolean useBarometer() {
        return useBarometer;
    }

    public final String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public final Boolean useGyro() {
        return useGyro;
    }

    public final Boolean useCompass() {
        return useCompass;
    }

    public final Boolean isIgnoreWifiThrottling() {
        return ignoreWifiThrottling;
    }

    public final Boolean autoEnableBleDuringPositioning() {
        return autoEnableBleDuringPositioning;
    }

    public final Boolean useDeadReckoning() {
        return useDeadReckoning;
    }

    public final MotionMode getMotionMode() {
        return motionMode;
    }

    public final Boolean useForegroundService() {
        return useForegroundService;
    }

    public final Boolean useLocationsCache() {
        return useLocationsCache;
    }

    public final Boolean useBatterySaver() {
        return useBatterySaver;
    }

    public final RealtimeUpdateInterval getRealtimeUpdateInterval() {
        return realtimeUpdateInterval;
    }

    public final Float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public final Integer getInterval() {
        return interval;
    }

    public final Boolean isPreloadInfo() {
        return preloadInfo;
    }

    /**
     * Returns the list this request holds, not a copy.
     */
    public final List<BeaconFilter> getBeaconFilters() {
        return beaconFilters;
    }

    public final Notification getForegroundServiceNotification() {
        return foregroundServiceNotification;
    }

    public final OutdoorLocationOptions getOutdoorLocationOptions() {
        return outdoorLocationOptions;
    }

    /**
     * Whether the SDK itself finds the building: true when no building is requested (null or the
     * default "-1").
     */
    public final boolean useGlobalLocation() {
        return buildingIdentifier == null || "-1".equals(buildingIdentifier);
    }

    public final boolean isLocationDelimitedByRoute() {
        return locationDelimitedByRoute;
    }

    public final Integer getRouteId() {
        return routeId;
    }

    public final List<Point> getRoutePoints() {
        return routePoints;
    }

    /**
     * Compares every field but the notification, which has no equality of its own.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocationRequest that = (LocationRequest) o;
        // Boxed fields go through Objects.equals, so two unset (null) values match. Enums compare
        // by identity, lists compare by element equality in order, and outdoor options count as
        // equal when their toString texts match.
        return locationDelimitedByRoute == that.locationDelimitedByRoute
                && Objects.equals(useWifi, that.useWifi) && Objects.equals(useBle, that.useBle)
                && Objects.equals(useGps, that.useGps) && Objects.equals(useBarometer, that.useBarometer)
                && Objects.equals(buildingIdentifier, that.buildingIdentifier)
                && Objects.equals(useGyro, that.useGyro) && Objects.equals(useCompass, that.useCompass)
                && Objects.equals(ignoreWifiThrottling, that.ignoreWifiThrottling)
                && Objects.equals(autoEnableBleDuringPositioning, that.autoEnableBleDuringPositioning)
                && Objects.equals(useDeadReckoning, that.useDeadReckoning) && motionMode == that.motionMode
                && Objects.equals(useForegroundService, that.useForegroundService)
                && Objects.equals(useLocationsCache, that.useLocationsCache)
                && Objects.equals(useBatterySaver, that.useBatterySaver)
                && realtimeUpdateInterval == that.realtimeUpdateInterval
                && Objects.equals(smallestDisplacement, that.smallestDisplacement)
                && Objects.equals(interval, that.interval) && Objects.equals(preloadInfo, that.preloadInfo)
                && beaconFilters.equals(that.beaconFilters)
                && Objects.equals(outdoorLocationOptions.toString(), that.outdoorLocationOptions.toString())
                && Objects.equals(routeId, that.routeId) && routePoints.equals(that.routePoints);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal requests always hash
        // equally. Two requests that differ only in useGyro share a hash yet are unequal, which is
        // allowed. A field added here must also be compared in equals.
        return Objects.hash(useWifi, useBle, useGps, buildingIdentifier, motionMode, realtimeUpdateInterval,
                interval, locationDelimitedByRoute, routeId, routePoints);
    }

    @Override
    public String toString() {
        return "LocationRequest{useWifi=" + useWifi + ", useBle=" + useBle + ", useGps=" + useGps
                + ", useBarometer=" + useBarometer + ", buildingIdentifier='" + buildingIdentifier + '\''
                + ", useGyro=" + useGyro + ", useCompass=" + useCompass + ", ignoreWifiThrottling=" + ignoreWifiThrottling
                + ", autoEnableBleDuringPositioning=" + autoEnableBleDuringPositioning
                + ", useDeadReckoning=" + useDeadReckoning + ", motionMode=" + motionMode
                + ", useForegroundService=" + useForegroundService + ", useLocationsCache=" + useLocationsCache
                + ", useBatterySaver=" + useBatterySaver + ", realtimeUpdateInterval=" + realtimeUpdateInterval
                + ", smallestDisplacement=" + smallestDisplacement + ", interval=" + interval
                + ", preloadInfo=" + preloadInfo + ", beaconFilters=" + beaconFilters
                + ", outdoorLocationOptions=" + outdoorLocationOptions
                + ", locationDelimitedByRoute=" + locationDelimitedByRoute + ", routeId=" + routeId
                + ", routePoints=" + routePoints + '}';
    }

    /**
     * No file descriptors are written, so no content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each value, so null Booleans, Floats and Integers
        // survive the trip and come back as null.
        dest.writeValue(useWifi);
        dest.writeValue(useBle);
        dest.writeValue(useGps);
        dest.writeValue(useBarometer);
        dest.writeString(buildingIdentifier);
        dest.writeValue(useGyro);
        dest.writeValue(useCompass);
        dest.writeValue(ignoreWifiThrottling);
        dest.writeValue(autoEnableBleDuringPositioning);
        dest.writeValue(useDeadReckoning);
        // Enums travel as their names, with null kept as null; CREATOR maps the names back through
        // valueOf.
        dest.writeValue(motionMode == null ? null : motionMode.name());
        dest.writeValue(useForegroundService);
        dest.writeValue(useLocationsCache);
        dest.writeValue(useBatterySaver);
        dest.writeValue(realtimeUpdateInterval == null ? null : realtimeUpdateInterval.name());
        dest.writeValue(smallestDisplacement);
        dest.writeValue(interval);
        dest.writeValue(preloadInfo);
        // A typed list is written as a count followed by each element. CREATOR reads it back into
        // the builder's list with the matching CREATOR: BeaconFilter's here and Point's for the
        // route.
        dest.writeTypedList(beaconFilters);
        dest.writeParcelable(foregroundServiceNotification, flags);
        dest.writeParcelable(outdoorLocationOptions, flags);
        // The one primitive flag goes as a single byte, 1 for true and 0 for false; the reader
        // treats any nonzero byte as true.
        dest.writeByte(locationDelimitedByRoute ? (byte) 1 : 0);
        dest.writeValue(routeId);
        dest.writeTypedList(routePoints);
    }

    /**
     * Android's unparceling hook; Parcelable requires this public static field named CREATOR.
     */
    public static final Creator<LocationRequest> CREATOR = new Creator<LocationRequest>() {
        @Override
        public LocationRequest createFromParcel(Parcel in) {
            // Reads must follow writeToParcel's order field by field. Reading one value out of
            // place shifts every later read and ends in a cast exception or wrong values.
            ClassLoader loader = LocationRequest.class.getClassLoader();
            // Filling a Builder and calling build() reruns the constructor, so the lists just read
            // are copied again and a null outdoor options value is replaced by the default.
            Builder b = new Builder();
            b.useWifi = (Boolean) in.readValue(loader);
            b.useBle = (Boolean) in.readValue(loader);
            b.useGps = (Boolean) in.readValue(loader);
            b.useBarometer = (Boolean) in.readValue(loader);
            b.buildingIdentifier = in.readString();
            b.useGyro = (Boolean) in.readValue(loader);
            b.useCompass = (Boolean) in.readValue(loader);
            b.ignoreWifiThrottling = (Boolean) in.readValue(loader);
            b.autoEnableBleDuringPositioning = (Boolean) in.readValue(loader);
            b.useDeadReckoning = (Boolean) in.readValue(loader);
            String mode = (String) in.readValue(loader);
            // A name this enum lacks makes valueOf throw IllegalArgumentException; a null name
            // restores null.
            b.motionMode = mode == null ? null : MotionMode.valueOf(mode);
            b.useForegroundService = (Boolean) in.readValue(loader);
            b.useLocationsCache = (Boolean) in.readValue(loader);
            b.useBatterySaver = (Boolean) in.readValue(loader);
            String realtime = (String) in.readValue(loader);
            b.realtimeUpdateInterval = realtime == null ? null : RealtimeUpdateInterval.valueOf(realtime);
            b.smallestDisplacement = (Float) in.readValue(loader);
            b.interval = (Integer) in.readValue(loader);
            b.preloadInfo = (Boolean) in.readValue(loader);
            in.readTypedList(b.beaconFilters, BeaconFilter.CREATOR);
            // Each parcelable is read with its own class's loader. This matches writeParcelable,
            // which records the class name for the reader to resolve.
            b.foregroundServiceNotification = in.readParcelable(Notification.class.getClassLoader());
            b.outdoorLocationOptions = in.readParcelable(OutdoorLocationOptions.class.getClassLoader());
            b.locationDelimitedByRoute = in.readByte() != 0;
            // A null written for routeId comes back as null here, replacing the builder's starting
            // value of 0.
            b.routeId = (Integer) in.readValue(loader);
            in.readTypedList(b.routePoints, Point.CREATOR);
            return b.build();
        }

        @Override
        public LocationRequest[] newArray(int size) {
            return new LocationRequest[size];
        }
    };

    /**
     * The mutable counterpart of the request. Every setter returns this for chaining and takes
     * null for the boxed options. build() may be called many times, and each call gives a request
     * with its own list copies.
     */
    public static final class Builder {
        private Boolean useWifi;
        private Boolean useBle;
        private Boolean useGps;
        private Boolean useBarometer;
        private String buildingIdentifier;
        private Boolean useGyro;
        private Boolean useCompass;
        private Boolean ignoreWifiThrottling;
        private Boolean autoEnableBleDuringPositioning;
        private Boolean useDeadReckoning;
        private MotionMode motionMode;
        private Boolean useForegroundService;
        private Boolean useLocationsCache;
        private Boolean useBatterySaver;
        private RealtimeUpdateInterval realtimeUpdateInterval;
        private Float smallestDisplacement;
        private Integer interval;
        private Boolean preloadInfo;
        private final List<BeaconFilter> beaconFilters = new ArrayList<>();
        private Notification foregroundServiceNotification;
        private OutdoorLocationOptions outdoorLocationOptions;
        private boolean locationDelimitedByRoute;
        /**
         * Starts at 0 rather than null, so a request built without routeId() reports route 0.
         */
        private Integer routeId = 0;
        private final List<Point> routePoints = new ArrayList<>();

        public Builder() {
        }

        /**
         * Copies every field. The lists are copied element by element, so edits through this
         * builder leave the source request untouched, while the notification and outdoor options
         * stay shared references.
         */
        public Builder(LocationRequest request) {
            useWifi = request.useWifi;
            useBle = request.useBle;
            useGps = request.useGps;
            useBarometer = request.useBarometer;
            buildingIdentifier = request.buildingIdentifier;
            useGyro = request.useGyro;
            useCompass = request.useCompass;
            ignoreWifiThrottling = request.ignoreWifiThrottling;
            autoEnableBleDuringPositioning = request.autoEnableBleDuringPositioning;
            useDeadReckoning = request.useDeadReckoning;
            motionMode = request.motionMode;
            useForegroundService = request.useForegroundService;
            useLocationsCache = request.useLocationsCache;
            useBatterySaver = request.useBatterySaver;
            realtimeUpdateInterval = request.realtimeUpdateInterval;
            smallestDisplacement = request.smallestDisplacement;
            interval = request.interval;
            preloadInfo = request.preloadInfo;
            beaconFilters.addAll(request.beaconFilters);
            foregroundServiceNotification = request.foregroundServiceNotification;
            // A request always holds non-null outdoor options, so a builder derived from one has
            // none null unless outdoorLocationOptions(null) is called.
            outdoorLocationOptions = request.outdoorLocationOptions;
            locationDelimitedByRoute = request.locationDelimitedByRoute;
            routeId = request.routeId;
            routePoints.addAll(request.routePoints);
        }

        /**
         * Passing null returns the option to unset, the same as never calling this setter.
         */
        public Builder useWifi(Boolean useWifi) {
            this.useWifi = useWifi;
            return this;
        }

        public Builder useBle(Boolean useBle) {
            this.useBle = useBle;
            return this;
        }

        public Builder useGps(Boolean useGps) {
            this.useGps = useGps;
            return this;
        }

        public Builder useBarometer(Boolean useBarometer) {
            this.useBarometer = useBarometer;
            return this;
        }

        /**
         * A null or "-1" identifier makes useGlobalLocation() return true on the built request.
         */
        public Builder buildingIdentifier(String buildingIdentifier) {
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        public Builder useGyro(Boolean useGyro) {
            this.useGyro = useGyro;
            return this;
        }

        public Builder useCompass(Boolean useCompass) {
            this.useCompass = useCompass;
            return this;
        }

        public Builder ignoreWifiThrottling(Boolean ignoreWifiThrottling) {
            this.ignoreWifiThrottling = ignoreWifiThrottling;
            return this;
        }

        public Builder autoEnableBleDuringPositioning(Boolean value) {
            this.autoEnableBleDuringPositioning = value;
            return this;
        }

        public Builder useDeadReckoning(Boolean useDeadReckoning) {
            this.useDeadReckoning = useDeadReckoning;
            return this;
        }

        public Builder motionMode(MotionMode motionMode) {
            this.motionMode = motionMode;
            return this;
        }

        public Builder useForegroundService(Boolean useForegroundService) {
            this.useForegroundService = useForegroundService;
            return this;
        }

        public Builder useLocationsCache(Boolean useLocationsCache) {
            this.useLocationsCache = useLocationsCache;
            return this;
        }

        public Builder useBatterySaver(Boolean useBatterySaver) {
            this.useBatterySaver = useBatterySaver;
            return this;
        }

        public Builder realtimeUpdateInterval(RealtimeUpdateInterval realtimeUpdateInterval) {
            this.realtimeUpdateInterval = realtimeUpdateInterval;
            return this;
        }

        public Builder smallestDisplacement(Float smallestDisplacement) {
            this.smallestDisplacement = smallestDisplacement;
            return this;
        }

        public Builder interval(Integer interval) {
            this.interval = interval;
            return this;
        }

        public Builder preloadInfo(Boolean preloadInfo) {
            this.preloadInfo = preloadInfo;
            return this;
        }

        /**
         * Appends rather than replaces, so repeated calls and filters copied from a source request
         * accumulate. A null list throws NullPointerException from addAll.
         */
        public Builder addBeaconFilters(List<BeaconFilter> beaconFilters) {
            this.beaconFilters.addAll(beaconFilters);
            return this;
        }

        public Builder foregroundServiceNotification(Notification notification) {
            this.foregroundServiceNotification = notification;
            return this;
        }

        /**
         * Null is accepted here; the constructor swaps it for default options when the request is
         * built.
         */
        public Builder outdoorLocationOptions(OutdoorLocationOptions outdoorLocationOptions) {
            this.outdoorLocationOptions = outdoorLocationOptions;
            return this;
        }

        public Builder locationDelimitedByRoute(boolean locationDelimitedByRoute) {
            this.locationDelimitedByRoute = locationDelimitedByRoute;
            return this;
        }

        /**
         * Null is allowed here and survives both build() and parceling, unlike the builder's
         * default of 0.
         */
        public Builder routeId(Integer routeId) {
            this.routeId = routeId;
            return this;
        }

        /**
         * Appends to the existing points in order, including those copied from a source request.
         */
        public Builder addRoutePoints(List<Point> routePoints) {
            this.routePoints.addAll(routePoints);
            return this;
        }

        /**
         * Does no validation: the request holds exactly the builder's current values, apart from
         * the list copies and the outdoor default.
         */
        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
