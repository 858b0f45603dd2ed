/*
 * Process-wide location settings kept mostly in static volatile fields, so a write on one thread
 * is seen by reads on other threads without locking. The singleton adds instance getters over some
 * of those statics and carries beaconFilters, which is a plain instance field and not volatile.
 * The defaults enable the outdoor, Wi-Fi, BLE, GPS, IMU, gyroscope, compass and barometer flags,
 * disable PDR and virtual-MAC support, and set BY_FOOT as the motion mode.
 */
package es.zaltaren.sdk.internal;

import org.altbeacon.beacon.Identifier;
import es.zaltaren.sdk.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

public class LocationConfig {
    /**
     * instance is public and not final, so getInstance returns whatever object is assigned to it
     * at the time of the call.
     */
    public static LocationConfig instance = new LocationConfig();
    public static volatile boolean outdoorEnabled = true;
    public static volatile boolean wifiEnabled = true;
    public static volatile boolean bleEnabled = true;
    public static volatile boolean gpsEnabled = true;
    public static volatile boolean imuEnabled = true;

    public static volatile boolean wifiVirtualMacSupportEnabled = false;
    public static volatile boolean pdrEnabled = false;
    /**
     * loggingEnabled has no initializer, so it starts as false.
     */
    public static volatile boolean loggingEnabled;
    public static volatile boolean enabled = true;
    public static volatile boolean speedEstimation = true;
    public static volatile LocationRequest.MotionMode motionMode = LocationRequest.MotionMode.BY_FOOT;
    /**
     * Copied from the running request (LocationOptionsTask) or calibration request.
     */
    public static volatile boolean gyroEnabled = true;
    public static volatile boolean compassEnabled = true;
    public static volatile boolean barometerEnabled = true;
    public static volatile boolean ignoreWifiThrottling = false;
    public static volatile boolean globalLocationEnabled = false;
    public static volatile boolean autoEnableBle = false;
    public static volatile boolean recordWifi = false;
    public static volatile boolean recordBle = false;
    public static volatile boolean recordGps = false;
    public static volatile boolean calibrating = false;

    /**
     * Each LocationConfig object has its own list, starting empty.
     */
    public List<Identifier> beaconFilters = new ArrayList<>();

    public static LocationConfig getInstance() {
        return instance;
    }

    public LocationRequest.MotionMode getMotionMode() {
        return motionMode;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public boolean isOutdoorEnabled() {
        return outdoorEnabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }
}
