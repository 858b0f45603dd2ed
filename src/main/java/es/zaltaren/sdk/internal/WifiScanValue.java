/*
 * Immutable WifiScan value holding a timestamp, SSID, BSSID and signal level, with equality and
 * hashing over all four.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.internal.debug.sensor.WifiScan;

import java.util.Objects;

public abstract class WifiScanValue extends WifiScan {
    public final long timestamp;
    public final String ssid;
    public final String bssid;
    public final int level;

    public WifiScanValue(long timestamp, String ssid, String bssid, int level) {
        this.timestamp = timestamp;
        // A null ssid or bssid is rejected with a NullPointerException, so equals and hashCode can
        // dereference them without checks.
        Objects.requireNonNull(ssid, "Null ssid");
        this.ssid = ssid;
        Objects.requireNonNull(bssid, "Null bssid");
        this.bssid = bssid;
        this.level = level;
    }

    @Override // es.zaltaren.sdk.internal.debug.sensor.WifiScan
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override // es.zaltaren.sdk.internal.debug.sensor.WifiScan
    public String getSsid() {
        return this.ssid;
    }

    @Override // es.zaltaren.sdk.internal.debug.sensor.WifiScan
    public String getBssid() {
        return this.bssid;
    }

    @Override // es.zaltaren.sdk.internal.debug.sensor.WifiScan
    public int getLevel() {
        return this.level;
    }

    @Override // java.lang.Object
    public String toString() {
        return "WifiScan{timestamp=" + this.timestamp + ", ssid=" + this.ssid + ", bssid=" + this.bssid + ", level=" + this.level + "}";
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any WifiScan implementation compares equal when its getters return the same four values.
        if (obj instanceof WifiScan) {
            WifiScan wifiScan = (WifiScan) obj;
            return this.timestamp == wifiScan.getTimestamp() && this.ssid.equals(wifiScan.getSsid()) && this.bssid.equals(wifiScan.getBssid()) && this.level == wifiScan.getLevel();
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        long time = this.timestamp;
        // Folds the timestamp's high and low 32 bits together, then mixes in ssid, bssid and level
        // using xor and the multiplier 1000003. It uses the same fields as equals, so equal scans
        // hash alike.
        return ((((((((int) ((time >>> 32) ^ time)) ^ 1000003) * 1000003) ^ this.ssid.hashCode()) * 1000003) ^ this.bssid.hashCode()) * 1000003) ^ this.level;
    }
}
