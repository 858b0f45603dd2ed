package es.zaltaren.sdk.internal.debug.sensor;

import android.os.Parcelable;

import es.zaltaren.sdk.internal.ParcelableModelAp;

/**
 * One beacon heard in a BLE scan, as the debug broadcasts and realtime uploads carry it.
 */
public abstract class BeaconScan implements Parcelable {

    public static BeaconScan create(long timestamp, String uuid, int major, int minor, int rssi, int tx,
                                    String beaconType, double distance, int batteryLevel) {
        return new ParcelableModelAp(timestamp, uuid, major, minor, rssi, tx, beaconType, distance, batteryLevel);
    }

    /**
     * The number the beacon goes by, as BeaconIdConverter makes it: major << 16 | minor.
     */
    public long getId() {
        return ((long) getMajor() << 16) | getMinor();
    }

    public abstract long getTimestamp();

    public abstract String getUuid();

    public abstract int getMajor();

    public abstract int getMinor();

    public abstract int getRssi();

    public abstract int getTx();

    public abstract String getBeaconType();

    public abstract double getDistance();

    public abstract int getBatteryLevel();
}
