/*
 * Converts a LocationRequest into a ZaltarenMessage whose payload is a Messages.LocationRequest.
 * buildLocationRequest mixes the request's options with device state read at call time, such as
 * sensor hardware, Doze, screen, Wi-Fi, Bluetooth, power-save and airplane mode, and records each
 * one as a Feature entry through addFeature. It then maps the motion mode and building detector
 * onto message enums, appends four intervals through addInterval, and attaches client info,
 * outdoor parameters, beacon UUID filters and the route block from buildPathPositions. The outer
 * envelope adds the build time, the device MAC and the building id parsed as an integer.
 */
package es.zaltaren.sdk.internal;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.OutdoorLocationOptions;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.BeaconFilter;
import es.zaltaren.sdk.v1.messages.Messages;
import es.zaltaren.sdk.v1.messages.Messages.Feature;
import es.zaltaren.sdk.v1.messages.Messages.Feature.Features;
import es.zaltaren.sdk.v1.messages.Messages.Interval;
import es.zaltaren.sdk.v1.messages.Messages.Interval.IntervalType;
import es.zaltaren.sdk.v1.messages.Messages.OutdoorParams;
import es.zaltaren.sdk.v1.messages.Messages.PathPositions;
import es.zaltaren.sdk.v1.messages.Messages.ZaltarenMessage;

import java.util.Date;
import java.util.List;

/**
 * Builds the ZaltarenMessage location request from a LocationRequest plus a snapshot of the device
 * state at call time.
 */
public class LocationRequestFactory {

    /**
     * The request's building identifier must parse as an int, or Integer.parseInt throws
     * NumberFormatException only after the whole payload has been built. The location, outdoor
     * compute and outdoor update intervals are unboxed with intValue, so none of them may be null.
     * A null date only leaves the model training date unset.
     */
    public static ZaltarenMessage buildLocationRequest(Context context, LocationRequest request,
            long timestampSession, String model, Date date) {
        // The vendor field comes from Build.MODEL: after sanitizing, colons are removed and the
        // text is upper-cased. A model reading "ab:c 1" would be sent as "ABC 1" if the sanitizer
        // leaves it unchanged.
        String manufacturer = NameSanitizer.sanitize(android.os.Build.MODEL).replace(":", "")
                .toUpperCase();

        PackageManager packageManager = context.getPackageManager();

        // A sensor counts only if the hardware feature exists and the request asks for it, so
        // requesting the gyroscope on a device without one reports GYRO as inactive.
        final boolean gyro = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
                && request.useGyro();

        final boolean compass = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
                && request.useCompass();

        OutdoorLocationOptions outdoorLocationOptions = request.getOutdoorLocationOptions();

        Messages.LocationRequest.Builder locationRequestBuilder = Messages.LocationRequest.newBuilder();

        // Each addFeature call appends one Feature entry, so the 22 calls below produce 22 entries
        // in this order. The overload is chosen by the value's type: a boolean goes into active
        // and a String into sValue.
        addFeature(locationRequestBuilder, Features.BLE, request.useBle());
        addFeature(locationRequestBuilder, Features.GYRO, gyro);
        addFeature(locationRequestBuilder, Features.COMPASS, compass);
        addFeature(locationRequestBuilder, Features.DOZE, DeviceStates.isDeviceIdle(context));
        addFeature(locationRequestBuilder, Features.FOREGROUND_SERVICE, request.useForegroundService());
        addFeature(locationRequestBuilder, Features.GLOBAL_LOCATION, request.useGlobalLocation());
        addFeature(locationRequestBuilder, Features.WIFI, request.useWifi());
        addFeature(locationRequestBuilder, Features.SCREEN, getScreenState(context));
        addFeature(locationRequestBuilder, Features.DEAD_RECKONING, request.useDeadReckoning());
        // This value is sent as the enum constant's name through the String overload, unlike the
        // boolean flags around it.
        addFeature(locationRequestBuilder, Features.ACTIVE_LOCATION_PROVIDER, DeviceStates.getLocationMode(context).name());
        // The integer Wi-Fi state from WifiManager is turned into a readable name before it is
        // sent.
        addFeature(locationRequestBuilder, Features.WIFI_SENSOR_STATE, DeviceStates.wifiStateName(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState()));
        addFeature(locationRequestBuilder, Features.BLE_SENSOR_ENABLED, isBleEnabled());
        addFeature(locationRequestBuilder, Features.WIFI_CONNECTED_TO_NETWORK, DeviceStates.getMobileNetworkState(context));
        addFeature(locationRequestBuilder, Features.POWER_SAVE, isPowerSave(context));
        addFeature(locationRequestBuilder, Features.WIFI_VIRTUAL_MAC_SUPPORT, LocationConfig.wifiVirtualMacSupportEnabled);
        addFeature(locationRequestBuilder, Features.GPS, request.useGps());
        addFeature(locationRequestBuilder, Features.AIRPLANE_MODE_ENABLED, DeviceStates.isAirplaneModeOn(context));
        addFeature(locationRequestBuilder, Features.WIFI_SCANNING_ENABLED, isWifiAlwaysScanningEnabled((WifiManager) context.getSystemService(Context.WIFI_SERVICE)));
        addFeature(locationRequestBuilder, Features.SCANS_BASED_BUILDING_DETECTOR_ALWAYS_ON, outdoorLocationOptions.isScansBasedDetectorAlwaysOn());
        addFeature(locationRequestBuilder, Features.CENTER_POSITION_IN_BUILDING_DURING_TRANSITION, outdoorLocationOptions.centerPositionInBuildingDuringTransition());
        addFeature(locationRequestBuilder, Features.OUTDOOR_POSITIONS_ENABLED, outdoorLocationOptions.isOutdoorPositionsEnabled());
        addFeature(locationRequestBuilder, Features.USE_GEOFENCES_IN_BUILDING_SELECTOR, outdoorLocationOptions.useGeofencesInBuildingSelector());

        MotionModeType motionMode;
        // Maps the public motion mode onto the message enum. BY_FOOT_VISUAL_ODOMETRY becomes
        // WALK_VISUAL_ODOMETRY, and any value not listed falls to UNKNOWN_MOTION_MODE.
        switch (request.getMotionMode()) {
            case BY_FOOT:
                motionMode = MotionModeType.BY_FOOT;
                break;
            case RADIOMAX:
                motionMode = MotionModeType.RADIOMAX;
                break;
            case BY_CAR:
                motionMode = MotionModeType.BY_CAR;
                break;
            case BY_FOOT_VISUAL_ODOMETRY:
                motionMode = MotionModeType.WALK_VISUAL_ODOMETRY;
                break;
            case VEHICLE_VISUAL_ODOMETRY:
                motionMode = MotionModeType.VEHICLE_VISUAL_ODOMETRY;
                break;
            default:
                motionMode = MotionModeType.UNKNOWN_MOTION_MODE;
                break;
        }

        locationRequestBuilder.setMotionMode(motionMode);

        // Adds one Interval entry per type. The location and outdoor values are truncated to int
        // by intValue, and the realtime value comes from getInterval on the realtime update
        // setting.
        addInterval(locationRequestBuilder, IntervalType.LOCATION_UPDATE, request.getInterval().intValue());
        addInterval(locationRequestBuilder, IntervalType.REALTIME_UPLOAD, request.getRealtimeUpdateInterval().getInterval());
        addInterval(locationRequestBuilder, IntervalType.OUTDOOR_LOCATION_COMPUTE, request.getOutdoorLocationOptions().getComputeInterval().intValue());
        addInterval(locationRequestBuilder, IntervalType.OUTDOOR_LOCATION_UPDATE, request.getOutdoorLocationOptions().getUpdateInterval().intValue());

        // The provider is fixed to INPHONE whatever the request contains.
        locationRequestBuilder.setProvider(LocationProviderType.INPHONE);
        locationRequestBuilder.setBuildingIdentifier(request.getBuildingIdentifier());

        locationRequestBuilder.setModelIdentifier(model);

        // The training date is set only when one is given, formatted with DeviceUtils.DATE_FORMAT.
        if (date != null) {
            locationRequestBuilder.setModelTrainingDate(DeviceUtils.DATE_FORMAT.format(date));
        }

        // On a device reporting release "13" and SDK_INT 33, the OS version sent is "Android 13
        // API 33". The SDK version string is a constant.
        String deviceVersion = "Android " + android.os.Build.VERSION.RELEASE;
        String sdkVersion = "Android 2.72.0";
        String appName = context.getPackageName();

        ClientInfo.Builder deviceConsumer = ClientInfo.newBuilder()
                .setDeviceVendor(manufacturer)
                .setAppIdentifier(appName)
                .setOsVersion(deviceVersion + " API " + android.os.Build.VERSION.SDK_INT)
                .setSdkVersion(sdkVersion);

        locationRequestBuilder.setDeviceConsumer(deviceConsumer);

        // The SNR threshold is rounded to the nearest whole number, so 24.5 is sent as 25 and 24.4
        // as 24.
        OutdoorParams.Builder outdoorParamsBuilder = OutdoorParams.newBuilder()
                .setMinSnrToUseSatellite(Math.round(outdoorLocationOptions.getAverageSnrThreshold()));


        outdoorParamsBuilder.setMinimumOutdoorLocationAccuracy(outdoorLocationOptions.getMinimumOutdoorLocationAccuracy());
        outdoorParamsBuilder.setEnableOutdoorPositions(outdoorLocationOptions.isOutdoorPositionsEnabled());
        outdoorParamsBuilder.setUseGeofencesInBuildingSelector(outdoorLocationOptions.useGeofencesInBuildingSelector());

        OutdoorParams.BuildingSelector buildingSelector;
        // Maps the configured building detector onto the message enum; any value outside the four
        // listed becomes UNKNOWN.
        switch (outdoorLocationOptions.getBuildingDetector()) {
            case GPS_PROXIMITY:
                buildingSelector = OutdoorParams.BuildingSelector.GPS_PROXIMITY;
                break;
            case BLE:
                buildingSelector = OutdoorParams.BuildingSelector.BLE;
                break;
            case WIFI:
                buildingSelector = OutdoorParams.BuildingSelector.WIFI;
                break;
            case WIFI_AND_BLE:
                buildingSelector = OutdoorParams.BuildingSelector.WIFI_AND_BLE;
                break;
            default:
                buildingSelector = OutdoorParams.BuildingSelector.UNKNOWN;
        }

        outdoorParamsBuilder.setBuildingSelector(buildingSelector);

        locationRequestBuilder.setOutdoorParams(outdoorParamsBuilder);

        // Adds one UUID filter message per BeaconFilter, in list order; an empty list adds none.
        for (BeaconFilter beaconFilter : request.getBeaconFilters())
            locationRequestBuilder.addBeaconFilters(ProximityUuidProto.newBuilder()
                    .setProximityUuid(beaconFilter.getUuid())
                    .build());

        locationRequestBuilder.setBatterySaver(request.useBatterySaver());
        locationRequestBuilder.setSmallDisplacementUpdate(request.getSmallestDisplacement());
        locationRequestBuilder.setRouteDelimiterOptions(buildPathPositions(request));

        Messages.LocationRequest rb = locationRequestBuilder.build();

        // The envelope timestamp is the wall-clock time of this call. It is separate from
        // timestampSession, which is copied as given.
        return ZaltarenMessage.newBuilder()
                .setTimestamp(System.currentTimeMillis())
                .setMac(DeviceUtils.getMacAddress(context))
                .setBuildingId(Integer.parseInt(request.getBuildingIdentifier()))
                .setLocationRequest(rb)
                .setTimestampSession(timestampSession)
                .build();
    }

    /**
     * API 20 and later use isInteractive, and older levels fall back to isScreenOn. True means the
     * screen is on.
     */
    private static boolean getScreenState(Context context) {
        boolean interactive;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= 20) {
            interactive = powerManager.isInteractive();
        } else {
            interactive = powerManager.isScreenOn();
        }
        return interactive;
    }

    private static boolean isWifiAlwaysScanningEnabled(WifiManager wifiManager) {
        // Below API 18 the platform check is skipped and the result is always false.
        boolean isWifiScanningAvailable = (Build.VERSION.SDK_INT >= 18) && wifiManager.isScanAlwaysAvailable();
        return (isWifiScanningAvailable);
    }

    /**
     * String-valued feature: the text goes in sValue and active is not set.
     */
    public static void addFeature(Messages.LocationRequest.Builder locationRequest, Features feature, String sValue) {
        locationRequest.addFeatures(Feature.newBuilder()
                .setFeature(feature)
                .setSValue(sValue));
    }

    /**
     * Boolean feature: the flag goes in active and sValue is not set.
     */
    public static void addFeature(Messages.LocationRequest.Builder locationRequest, Features feature, boolean isActive) {
        locationRequest.addFeatures(Feature.newBuilder()
                .setFeature(feature)
                .setActive(isActive));
    }

    private static boolean isBleEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null default adapter, as on devices without Bluetooth, counts as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private static boolean isPowerSave(Context context) {
        // Power-save mode is only queried from API 21 on; earlier levels report false.
        if (Build.VERSION.SDK_INT < 21) return false;
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    public static void addInterval(Messages.LocationRequest.Builder locationRequest, IntervalType type, int interval) {
        locationRequest.addIntervals(Interval.newBuilder()
                .setType(type)
                .setInterval(interval));
    }

    /**
     * Returns the route block unbuilt and leaves building it to the outer builder. The route id is
     * stored in the timestamp field after truncation to int. Points are added only when the
     * request is delimited by a route; otherwise the block holds just the id and the inactive
     * flag.
     */
    public static PathPositions.Builder buildPathPositions(LocationRequest request){
        PathPositions.Builder builderPathPositions = PathPositions.newBuilder();
        builderPathPositions.setTimestamp(request.getRouteId().intValue());
        builderPathPositions.setPathActived(request.isLocationDelimitedByRoute());
        if(request.isLocationDelimitedByRoute()) {
            List<Point> routePoints = request.getRoutePoints();
            for (Point point : routePoints) {
                // Building and floor identifiers must be numeric strings, or parseInt throws.
                // Coordinates are narrowed from double to float, so a latitude near 40 is sent
                // within about 0.000002 of its original value.
                PositionMessage pointMessage = PositionMessage.newBuilder()
                        .setBuildingIdentifier(Integer.parseInt(point.getBuildingIdentifier()))
                        .setFloorIdentifier(Integer.parseInt(point.getFloorIdentifier()))
                        .setCartesianCoordinate(CartesianCoordinateMessage.newBuilder()
                                .setX((float) point.getCartesianCoordinate().getX())
                                .setY((float) point.getCartesianCoordinate().getY())
                                .build())
                        .setCoordinate(CoordinateMessage.newBuilder()
                                .setLatitude((float) point.getCoordinate().getLatitude())
                                .setLongitude((float) point.getCoordinate().getLongitude())
                                .build())
                        .build();
                builderPathPositions.addPoints(pointMessage);
            }
        }
        return builderPathPositions;
    }
}
