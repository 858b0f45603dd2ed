package es.zaltaren.sdk.internal;

import org.altbeacon.beacon.Identifier;
import es.zaltaren.sdk.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The flags are static volatile: every instance shares them, and writes are visible across threads
 * without locking. Only beaconFilters belongs to an instance.
 */
public class LocationConfig {
    public static LocationConfig instance = new LocationConfig();
    public static volatile boolean outdoorEnabled = true;
    public static volatile boolean wifiEnabled = true;
    public static volatile boolean bleEnabled = true;
    public static volatile boolean gpsEnabled = true;
    public static volatile boolean imuEnabled = true;

    public static volatile boolean wifiVirtualMacSupportEnabled = false;
    public static volatile boolean pdrEnabled = false;
    /**
     * Not initialized, so it defaults to false.
     */
    public static volatile boolean loggingEnabled;
    public static volatile boolean enabled = true;
    public static volatile boolean speedEstimation = true;
    public static volatile LocationRequest.MotionMode motionMode = LocationRequest.MotionMode.BY_FOOT;

    public List<Identifier> beaconFilters = new ArrayList<>();

    public static LocationConfig getInstance() {
        return instance;
    }

    /**
     * These instance getters read static state shared by all instances.
     */
    public LocationRequest.MotionMode getMotionMode() {
        return motionMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
