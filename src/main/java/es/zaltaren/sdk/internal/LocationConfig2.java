/*
 * Declares an empty interface with an equally empty nested Listener interface.
 */
package es.zaltaren.sdk.internal;

import android.app.Notification;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.OutdoorLocationOptions;
import es.zaltaren.sdk.model.location.BeaconFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class LocationConfig2 {

    /**
     * A shared mapper with no state. Its methods read the default maps only when called, so those
     * maps being declared further down the class does not affect it.
     */
    public static final ConfigMapper mapper = new ConfigMapper();

    /**
     * Has no fields. Each call works on its own copy of the default maps and never writes to the
     * shared ones.
     */
    public static final class ConfigMapper {
        /**
         * Hands the observer the request to run: merged with the organization's remote
         * configuration when the SDK is set to use it, else with the defaults alone.
         */
        public final void applyConfigData(LocationRequest localLocationRequest, ConfigObserver observer) {
            // The flag is read on every call, so a change to the SDK configuration applies to the
            // next request passed in.
            if (es.zaltaren.sdk.ZaltarenSdk.configuration().isUseRemoteConfig()) {
                // On this path the method does not call the observer itself. The observer and the
                // local request are handed to LocationRequestCallback, which receives the fetch
                // result.
                SdkState.apiClient.fetchConfigurations(new LocationRequestCallback(observer, localLocationRequest));
            } else {
                // With an empty remote list, the merge starts from the defaults alone. The
                // observer is called on the caller's thread before this method returns.
                observer.onConfigResolved(mergeRemoteConfig(new ArrayList<>(), localLocationRequest));
            }
        }

        // Remote values are applied first; every value set in the local request overrides them
        public final LocationRequest mergeRemoteConfig(List<RemoteConfigurationValue> remoteConfigurationWithValues,
                                                       LocationRequest localLocationRequest) {

            // Must run before the outdoor builder. It logs the "Remote config - Start" line and
            // each remote pair, and buildOutdoorOptionsBuilder logs the matching "End", so
            // swapping the two calls breaks that log block.
            LocationRequest.Builder finalLocationRequestBuilder = buildRequestBuilder(remoteConfigurationWithValues);
            // Receives the same full remote list. Pairs whose names are request keys stay unread
            // in this builder's copy.
            OutdoorLocationOptions.Builder remoteOutdoorOptionsBuilder = buildOutdoorOptionsBuilder(remoteConfigurationWithValues);

            // Rebuilt through OutdoorLocationOptions.Builder from the local options. The nullable
            // getters of this result are what the outdoor checks below test.
            OutdoorLocationOptions localOutdoorLocationOptions =
                    new OutdoorLocationOptions.Builder(localLocationRequest.getOutdoorLocationOptions()).build();

            Logger.log(
                    "Local config changes",
                    "remote_config"
            );

            // Each local getter returns a boxed value, and null means the user left the field
            // unset, so only non-null values override. Example: remote use_wifi "false" with local
            // useWifi() true gives true, while a local null keeps false.
            if(localLocationRequest.useWifi() != null) {
                finalLocationRequestBuilder.useWifi(localLocationRequest.useWifi());
                Logger.log(
                        "Local config - useWifi: " + localLocationRequest.useWifi(),
                        "remote_config"
                );
            }

            if(localLocationRequest.useBle() != null) {
                finalLocationRequestBuilder.useBle(localLocationRequest.useBle());
                Logger.log(
                        "Local config - useBle: " + localLocationRequest.useBle(),
                        "remote_config"
                );
            }

            if(localLocationRequest.useGps() != null) {
                finalLocationRequestBuilder.useGps(localLocationRequest.useGps());
                Logger.log(
                        "Local config - useGps: " + localLocationRequest.useGps(),
                        "remote_config"
                );
            }

            if(localLocationRequest.useBarometer() != null) {
                finalLocationRequestBuilder.useBarometer(localLocationRequest.useBarometer());
                Logger.log(
                        "Local config - useBarometer: " + localLocationRequest.useBarometer(),
                        "remote_config"
                );
            }

            // The default building_id is the text "-1". A locally set identifier replaces it, or
            // replaces the remote one.
            if(localLocationRequest.getBuildingIdentifier() != null) {
                finalLocationRequestBuilder.buildingIdentifier(localLocationRequest.getBuildingIdentifier());
                Logger.log(
                        "Local config - buildingId: " + localLocationRequest.getBuildingIdentifier(),
                        "remote_config"
                );
            }

            if(localLocationRequest.useGyro() != null) {
                finalLocationRequestBuilder.useGyro(localLocationRequest.useGyro());
                Logger.log(
                        "Local config - useGyro: " + localLocationRequest.useGyro(),
                        "remote_config"
                );
            }

            if(localLocationRequest.useCompass() != null) {
                finalLocationRequestBuilder.useCompass(localLocationRequest.useCompass());
                Logger.log(
                        "Local config - useCompass: " + localLocationRequest.useCompass(),
                        "remote_config"
                );
            }

            if(localLocationRequest.isIgnoreWifiThrottling() != null) {
                finalLocationRequestBuilder.ignoreWifiThrottling(localLocationRequest.isIgnoreWifiThrottling());
                Logger.log(
                        "Local config - ignoreWifiThrottling: " + localLocationRequest.isIgnoreWifiThrottling(),
                        "remote_config"
                );
            }

            if(localLocationRequest.autoEnableBleDuringPositioning() != null) {
                finalLocationRequestBuilder.autoEnableBleDuringPositioning(localLocationRequest.autoEnableBleDuringPositioning());
                Logger.log(
                        "Local config - autoEnableBleDuringPositioning: " +
                                localLocationRequest.autoEnableBleDuringPositioning(),
                        "remote_config"
                );
            }

            if(localLocationRequest.useDeadReckoning() != null) {
                finalLocationRequestBuilder.useDeadReckoning(localLocationRequest.useDeadReckoning());
                Logger.log(
                        "Local config - useDeadReckoning: " + localLocationRequest.useDeadReckoning(),
                        "remote_config"
                );
            }

            // The builder already holds a MotionMode parsed by name from the default or remote
            // value. This passes the local enum value straight through.
            if(localLocationRequest.getMotionMode() != null) {
                finalLocationRequestBuilder.motionMode(localLocationRequest.getMotionMode());
                Logger.log(
                        "Local config - motionMode: " + localLocationRequest.getMotionMode(),
                        "remote_config"
                );
            }

            if(localLocationRequest.useForegroundService() != null) {
                finalLocationRequestBuilder.useForegroundService(localLocationRequest.useForegroundService());
                Logger.log(
                        "Local config - useForegroundService: " + localLocationRequest.useForegroundService(),
                        "remote_config"
                );
            }

            if(localLocationRequest.useLocationsCache() != null) {
                finalLocationRequestBuilder.useLocationsCache(localLocationRequest.useLocationsCache());
                Logger.log(
                        "Local config - useLocationsCache: " + localLocationRequest.useLocationsCache(),
                        "remote_config"
                );
            }

            if(localLocationRequest.useBatterySaver() != null) {
                finalLocationRequestBuilder.useBatterySaver(localLocationRequest.useBatterySaver());
                Logger.log(
                        "Local config - useBatterySaver: " + localLocationRequest.useBatterySaver(),
                        "remote_config"
                );
            }

            if(localLocationRequest.getRealtimeUpdateInterval() != null) {
                finalLocationRequestBuilder.realtimeUpdateInterval(localLocationRequest.getRealtimeUpdateInterval());
                Logger.log(
                        "Local config - realtimeUpdateInterval: " + localLocationRequest.getRealtimeUpdateInterval(),
                        "remote_config"
                );
            }

            if(localLocationRequest.getSmallestDisplacement() != null) {
                // floatValue() unboxes the local number to the float the builder takes. For
                // example, a local 2.5 replaces the default 0.0.
                finalLocationRequestBuilder.smallestDisplacement(localLocationRequest.getSmallestDisplacement().floatValue());
                Logger.log(
                        "Local config - smallestDisplacement: " + localLocationRequest.getSmallestDisplacement(),
                        "remote_config"
                );
            }

            if(localLocationRequest.getInterval() != null) {
                // The builder method is interval, but its default and remote key is
                // position_interval. A local 500 replaces the default 1000 after intValue()
                // unboxes it.
                finalLocationRequestBuilder.interval(localLocationRequest.getInterval().intValue());
                Logger.log(
                        "Local config - interval: " + localLocationRequest.getInterval(),
                        "remote_config"
                );
            }

            if(localLocationRequest.isPreloadInfo() != null) {
                finalLocationRequestBuilder.preloadInfo(localLocationRequest.isPreloadInfo());
                Logger.log(
                        "Local config - preloadInfo: " + localLocationRequest.isPreloadInfo(),
                        "remote_config"
                );
            }

            //Don't add local beacon uuids if the SDK user didn't set them
            if(!(localLocationRequest.getBeaconFilters() == null ||
                    localLocationRequest.getBeaconFilters().isEmpty())) {
                // The builder already received the remote filter list, or an empty list, in
                // buildRequestBuilder before this call.
                finalLocationRequestBuilder.addBeaconFilters(localLocationRequest.getBeaconFilters());
                Logger.log(
                        "Local config - beaconUuids: " + localLocationRequest.getBeaconFilters(),
                        "remote_config"
                );
            }

            // The notification has no default or remote key. It is only ever set from the local
            // request, and it is not logged.
            final Notification foregroundServiceNotification =
                    localLocationRequest.getForegroundServiceNotification();
            if(foregroundServiceNotification != null) {
                finalLocationRequestBuilder.foregroundServiceNotification(foregroundServiceNotification);
            }

            // The outdoor checks test the rebuilt localOutdoorLocationOptions, while the log lines
            // read the local request's options directly. Each accepted value goes into the builder
            // that already holds the defaults plus remote outdoor values.
            if(localOutdoorLocationOptions.getBuildingDetector() != null) {
                remoteOutdoorOptionsBuilder.buildingDetector(localOutdoorLocationOptions
                        .getBuildingDetector());

                Logger.log(
                        "Local config - buildingDetector: " + localLocationRequest
                                .getOutdoorLocationOptions().getBuildingDetector(),
                        "remote_config"
                );
            }

            if(localOutdoorLocationOptions.isScansBasedDetectorAlwaysOn() != null) {
                remoteOutdoorOptionsBuilder.scansBasedDetectorAlwaysOn(localOutdoorLocationOptions
                        .isScansBasedDetectorAlwaysOn());

                Logger.log(
                        "Local config - scansBasedDetectorAlwaysOn: " + localLocationRequest
                                .getOutdoorLocationOptions().isScansBasedDetectorAlwaysOn(),
                        "remote_config"
                );
            }

            if(localOutdoorLocationOptions.useGeofencesInBuildingSelector() != null) {
                remoteOutdoorOptionsBuilder.useGeofencesInBuildingSelector(localOutdoorLocationOptions
                                                                                  .useGeofencesInBuildingSelector());

                Logger.log(
                        "Local config - useGeofencesInBuildingSelector: " + localLocationRequest
                                .getOutdoorLocationOptions().useGeofencesInBuildingSelector(),
                        "remote_config"
                );
            }

            // intValue() unboxes the local number. For example, a local computeInterval of 2000
            // replaces the default 0.
            if(localOutdoorLocationOptions.getComputeInterval() != null) {
                remoteOutdoorOptionsBuilder.computeInterval(localOutdoorLocationOptions
                        .getComputeInterval().intValue());

                Logger.log(
                        "Local config - computeInterval: " + localLocationRequest
                                .getOutdoorLocationOptions().getComputeInterval(),
                        "remote_config"
                );
            }

            if(localOutdoorLocationOptions.getUpdateInterval() != null) {
                remoteOutdoorOptionsBuilder.updateInterval(localOutdoorLocationOptions
                        .getUpdateInterval().intValue());

                Logger.log(
                        "Local config - updateInterval: " + localLocationRequest
                                .getOutdoorLocationOptions().getUpdateInterval(),
                        "remote_config"
                );
            }

            if(localOutdoorLocationOptions.getMinimumOutdoorLocationAccuracy() != null) {
                remoteOutdoorOptionsBuilder.minimumOutdoorLocationAccuracy(localOutdoorLocationOptions.getMinimumOutdoorLocationAccuracy().intValue());

                Logger.log(
                        "Local config - minimumOutdoorLocationAccuracy: " + localLocationRequest.getOutdoorLocationOptions()
                                .getMinimumOutdoorLocationAccuracy(),
                        "remote_config"
                );
            }

            if(localOutdoorLocationOptions.isOutdoorPositionsEnabled() != null) {
                remoteOutdoorOptionsBuilder.enableOutdoorPositions(localOutdoorLocationOptions.isOutdoorPositionsEnabled());
                Logger.log(
                        "Local config - outdoorPositionsEnables: " + localLocationRequest.getOutdoorLocationOptions().isOutdoorPositionsEnabled(),
                        "remote_config"
                );
            }

            // floatValue() unboxes the local number. For example, a local 30 replaces the default
            // threshold of 28.0.
            if(localOutdoorLocationOptions.getAverageSnrThreshold() != null) {
                remoteOutdoorOptionsBuilder.averageSnrThreshold(localOutdoorLocationOptions.getAverageSnrThreshold().floatValue());
                Logger.log(
                        "Local config - averageSnrThreshold: " + localLocationRequest.getOutdoorLocationOptions().getAverageSnrThreshold(),
                        "remote_config"
                );
            }

            if(localOutdoorLocationOptions.centerPositionInBuildingDuringTransition() != null) {
                remoteOutdoorOptionsBuilder.centerPositionInBuildingDuringTransition(localOutdoorLocationOptions.centerPositionInBuildingDuringTransition());
                Logger.log(
                        "Local config - centerPositionInBuildingDuringTransitioning: " + localLocationRequest.getOutdoorLocationOptions().centerPositionInBuildingDuringTransition(),
                        "remote_config"
                );
            }

            if(localOutdoorLocationOptions.enableOpenSkyDetector() != null) {
                remoteOutdoorOptionsBuilder.enableOpenSkyDetector(localOutdoorLocationOptions.enableOpenSkyDetector());
                Logger.log(
                        "Local config - enableOpenSkyDetector: " + localLocationRequest.getOutdoorLocationOptions().enableOpenSkyDetector(),
                        "remote_config"
                );
            }

            Logger.log(
                    "Local config changes end",
                    "remote_config"
            );

            // The outdoor options are attached only once both builders carry their local
            // overrides. buildRequestBuilder sets no outdoor options of its own.
            return finalLocationRequestBuilder
                    .outdoorLocationOptions(remoteOutdoorOptionsBuilder.build())
                    .build();
        }

        /**
         * Copies outdoorDefaults and overlays every remote pair by name, so a remote value
         * replaces the default with the same key; names that are not outdoor keys stay in the map
         * unread. Each key is then rendered with String.valueOf and parsed. Boolean.parseBoolean
         * yields true only for "true" in any case and never throws. Integer.parseInt throws
         * NumberFormatException on text such as "1.5". BuildingDetector.valueOf throws
         * IllegalArgumentException unless the text names a constant exactly.
         */
        public final OutdoorLocationOptions.Builder buildOutdoorOptionsBuilder(List<RemoteConfigurationValue> remoteConfigurationWithValues) {

            // A fresh copy per call keeps remote values out of the shared outdoorDefaults.
            Map<String, Object> localDefaultsWithRemoteValues = new HashMap<>(outdoorDefaults);

            // If two pairs share a name, the later one wins, because put replaces the earlier
            // value.
            for(RemoteConfigurationValue remoteConfigurationValue : remoteConfigurationWithValues) {
                localDefaultsWithRemoteValues.put(
                        remoteConfigurationValue.name,
                        remoteConfigurationValue.value
                );
            }

            // Closes the log block opened in buildRequestBuilder, which mergeRemoteConfig calls
            // first.
            Logger.log(
                    "Remote config - End",
                    "remote_config"
            );

            // Example: a remote compute_interval "5000" becomes 5000. With no remote pair, the
            // default 0 becomes "0" and parses back to 0. The default GPS_PROXIMITY constant is
            // turned into text and looked up again by valueOf.
            return new OutdoorLocationOptions.Builder()
                    .buildingDetector(OutdoorLocationOptions.BuildingDetector
                            .valueOf(String.valueOf(localDefaultsWithRemoteValues.get("building_detector_android"))))
                    .scansBasedDetectorAlwaysOn(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("scan_based_detector_always_on"))))
                    .useGeofencesInBuildingSelector(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_geofences_in_building_selector"))))
                    .computeInterval(Integer.parseInt(String.valueOf(localDefaultsWithRemoteValues.get("compute_interval"))))
                    .updateInterval(Integer.parseInt(String.valueOf(localDefaultsWithRemoteValues.get("update_interval"))))
                    .minimumOutdoorLocationAccuracy(Integer.parseInt(String.valueOf(localDefaultsWithRemoteValues.get("minimum_outdoor_location_accuracy"))))
                    .enableOutdoorPositions(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("enable_outdoor_positions"))))
                    .averageSnrThreshold(Float.parseFloat(String.valueOf(localDefaultsWithRemoteValues.get("average_snr_threshold"))))
                    .centerPositionInBuildingDuringTransition(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("center_position_in_building_during_transition"))))
                    .enableOpenSkyDetector(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("enable_open_sky_detector"))));
        }

        /**
         * Applies the same overlay as buildOutdoorOptionsBuilder, on a copy of localDefaults, and
         * returns a builder with every request field set. Some key names differ from the builder
         * methods: position_interval feeds interval, building_id feeds buildingIdentifier, and
         * filter_beacon_uuids feeds addBeaconFilters.
         */
        public final LocationRequest.Builder buildRequestBuilder(List<RemoteConfigurationValue> remoteConfigurationWithValues) {
            Logger.log(
                    "Remote config - Start",
                    "remote_config"
            );

            // Working on a copy means the shared localDefaults map is never written.
            final Map<String, Object> localDefaultsWithRemoteValues = new HashMap<>(localDefaults);

            for (RemoteConfigurationValue remoteConfigurationValue : remoteConfigurationWithValues) {
                localDefaultsWithRemoteValues.put(
                        remoteConfigurationValue.name,
                        remoteConfigurationValue.value
                );

                // Each pair is logged as it is applied, including names this builder never reads.
                Logger.log(
                        "Remote config - " + remoteConfigurationValue.name + ": " + remoteConfigurationValue.value,
                        "remote_config"
                );
            }

            // filter_beacon_uuids has no default, so this stays null unless the remote list
            // carries that name.
            List<BeaconFilter> beaconFilters = null;
            if (localDefaultsWithRemoteValues.get("filter_beacon_uuids") != null) {
                String beaconUuids = localDefaultsWithRemoteValues.get("filter_beacon_uuids").toString();
                // Kotlin's split on "," with ignoreCase false and limit 0, which means no limit;
                // pieces are not trimmed. Example: "A,B" gives two filters with uuids A and B, and
                // a value with no comma gives one filter.
                List<String> uuids = StringsKt.split(beaconUuids, new String[]{","}, false, 0);
                // Sized to the number of pieces, since each piece becomes exactly one filter.
                beaconFilters = new ArrayList<>(uuids.size());
                for (String uuid : uuids) {
                    beaconFilters.add(new BeaconFilter.Builder().uuid(uuid).build());
                }
            }

            // building_id is passed as text, so the default yields "-1". motion_mode and
            // realtime_update_interval go through String.valueOf and enum valueOf, which throws
            // IllegalArgumentException for a name matching no constant. position_interval must be
            // integer text, so "1000" works but "1000.0" makes parseInt throw.
            return new LocationRequest.Builder()
                    .useWifi(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_wifi"))))
                    .useBle(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_ble"))))
                    .useGps(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_gps"))))
                    .useBarometer(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_barometer"))))
                    .buildingIdentifier(String.valueOf(localDefaultsWithRemoteValues.get("building_id")))
                    .useGyro(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_gyro"))))
                    .useCompass(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_compass"))))
                    .ignoreWifiThrottling(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("ignore_wifi_throttling"))))
                    .autoEnableBleDuringPositioning(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("auto_enable_ble_during_positioning"))))
                    .useDeadReckoning(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_dead_reckoning"))))
                    .motionMode(LocationRequest.MotionMode.valueOf(String.valueOf(localDefaultsWithRemoteValues.get("motion_mode"))))
                    .useForegroundService(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_foreground_service"))))
                    .useLocationsCache(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_locations_cache"))))
                    .useBatterySaver(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("use_battery_saver"))))
                    .realtimeUpdateInterval(LocationRequest.RealtimeUpdateInterval.valueOf(String.valueOf(localDefaultsWithRemoteValues.get("realtime_update_interval"))))
                    .smallestDisplacement(Float.parseFloat(String.valueOf(localDefaultsWithRemoteValues.get("smallest_displacement"))))
                    .interval(Integer.parseInt(String.valueOf(localDefaultsWithRemoteValues.get("position_interval"))))
                    .preloadInfo(Boolean.parseBoolean(String.valueOf(localDefaultsWithRemoteValues.get("preload_info"))))
                    .addBeaconFilters(beaconFilters != null ? beaconFilters : new ArrayList<>());
        }
    }

    /**
     * Receives the resolved request. When remote configuration is off, this happens synchronously
     * inside applyConfigData.
     */
    public interface ConfigObserver {
        void onConfigResolved(LocationRequest request);
    }

    /**
     * Request defaults keyed by remote configuration name. Values are read back through
     * String.valueOf and parsing, so a remote override may arrive as plain text. The map is public
     * and mutable and is read by buildRequestBuilder on every call, so a change here alters every
     * later merge.
     */
    public static final HashMap<String, ? extends Object> localDefaults = MapsKt.<String, Object>hashMapOf(
                TuplesKt.to("use_wifi", true),
                TuplesKt.to("use_ble", true),
                TuplesKt.to("use_gps", false),
                TuplesKt.to("use_barometer", false),
                TuplesKt.to("building_id", "-1"),
                TuplesKt.to("use_gyro", true),
                TuplesKt.to("use_compass", true),
                TuplesKt.to("ignore_wifi_throttling", false),
                TuplesKt.to("auto_enable_ble_during_positioning", true),
                TuplesKt.to("use_dead_reckoning", false),
                TuplesKt.to("motion_mode", LocationRequest.DEFAULT_MOTION_MODE),
                TuplesKt.to("use_foreground_service", true),
                TuplesKt.to("use_locations_cache", false),
                TuplesKt.to("use_battery_saver", false),
                TuplesKt.to("realtime_update_interval", LocationRequest.DEFAULT_REALTIME_UPDATE_INTERVAL),
                TuplesKt.to("smallest_displacement", 0.0F),
                TuplesKt.to("position_interval", 1000),
                TuplesKt.to("preload_info", false)
        );

    /**
     * Outdoor defaults, read by buildOutdoorOptionsBuilder on every call under the same name-keyed
     * scheme. The zero intervals, zero accuracy and the 28.0 SNR threshold are used when neither a
     * remote nor a local value sets them.
     */
    public static final HashMap<String, ? extends Object> outdoorDefaults = MapsKt.<String, Object>hashMapOf(
                TuplesKt.to("building_detector_android", OutdoorLocationOptions.BuildingDetector.GPS_PROXIMITY),
                TuplesKt.to("scan_based_detector_always_on", false),
                TuplesKt.to("use_geofences_in_building_selector", false),
                TuplesKt.to("compute_interval", 0),
                TuplesKt.to("update_interval", 0),
                TuplesKt.to("minimum_outdoor_location_accuracy", 0),
                TuplesKt.to("enable_outdoor_positions", true),
                TuplesKt.to("average_snr_threshold", 28.0F),
                TuplesKt.to("center_position_in_building_during_transition", false),
                TuplesKt.to("enable_open_sky_detector", false)
        );
}
