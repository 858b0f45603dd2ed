/*
 * Value holder for one beacon scan reading: when it was taken, which beacon it came from (uuid,
 * major, minor), the signal (rssi, tx), the beacon type, an estimated distance and the battery
 * level. The constructor rejects a null uuid or beaconType, which lets equals and hashCode call
 * methods on those two fields without null checks. The getters implement BeaconScan's accessors.
 * equals, hashCode and toString are built field by field over the same nine fields, so scans with
 * equal values behave alike as map keys or set members.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;

public abstract class BeaconScanData extends BeaconScan {
    public final long timestamp;
    public final String uuid;
    public final int major;
    public final int minor;
    public final int rssi;
    public final int tx;
    public final String beaconType;
    public final double distance;
    public final int batteryLevel;

    /**
     * uuid and beaconType must be non-null and throw NullPointerException otherwise; the numeric
     * fields are stored as given, with no range checks.
     */
    public BeaconScanData(long timestamp, String uuid, int major, int minor, int rssi,
                          int tx, String beaconType, double distance, int batteryLevel) {
        this.timestamp = timestamp;
        if (uuid == null) {
            throw new NullPointerException("Null uuid");
        }
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.tx = tx;
        if (beaconType == null) {
            throw new NullPointerException("Null beaconType");
        }
        this.beaconType = beaconType;
        this.distance = distance;
        this.batteryLevel = batteryLevel;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public int getTx() {
        return tx;
    }

    @Override
    public String getBeaconType() {
        return beaconType;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public String toString() {
        // The text starts with "BeaconScan{" rather than this class's name, then lists all nine
        // fields in declaration order.
        return "BeaconScan{"
                + "timestamp=" + timestamp + ", "
                + "uuid=" + uuid + ", "
                + "major=" + major + ", "
                + "minor=" + minor + ", "
                + "rssi=" + rssi + ", "
                + "tx=" + tx + ", "
                + "beaconType=" + beaconType + ", "
                + "distance=" + distance + ", "
                + "batteryLevel=" + batteryLevel + "}";
    }

    /**
     * Accepts any BeaconScan, not only this subclass, and reads the other object through its
     * getters. distance is compared by its bit pattern from Double.doubleToLongBits, so two NaN
     * distances count as equal while 0.0 and -0.0 do not, which keeps equals consistent with
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof BeaconScan) {
            BeaconScan that = (BeaconScan) o;
            return (this.timestamp == that.getTimestamp())
                    && (this.uuid.equals(that.getUuid()))
                    && (this.major == that.getMajor())
                    && (this.minor == that.getMinor())
                    && (this.rssi == that.getRssi())
                    && (this.tx == that.getTx())
                    && (this.beaconType.equals(that.getBeaconType()))
                    && (Double.doubleToLongBits(this.distance) == Double.doubleToLongBits(that.getDistance()))
                    && (this.batteryLevel == that.getBatteryLevel());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds every field that equals compares into h$, in the same order: the accumulator is
        // multiplied by 1000003, with int overflow simply wrapping, and then XORed with the
        // field's int hash.
        int h$ = 1;
        h$ *= 1000003;
        // A long is reduced to an int by XORing its high 32 bits into its low 32 bits; for
        // timestamp 0x100000002 the high part is 1 and the low part is 2, giving 1 ^ 2 = 3.
        h$ ^= (int) ((timestamp >>> 32) ^ timestamp);
        h$ *= 1000003;
        h$ ^= uuid.hashCode();
        h$ *= 1000003;
        h$ ^= major;
        h$ *= 1000003;
        h$ ^= minor;
        h$ *= 1000003;
        h$ ^= rssi;
        h$ *= 1000003;
        h$ ^= tx;
        h$ *= 1000003;
        h$ ^= beaconType.hashCode();
        h$ *= 1000003;
        // distance is folded the same way from its bit pattern, so distances that equals treats as
        // equal also hash equally.
        h$ ^= (int) (Double.doubleToLongBits(distance) >>> 32 ^ Double.doubleToLongBits(distance));
        h$ *= 1000003;
        h$ ^= batteryLevel;
        return h$;
    }


}
