/*
 * Converts Android Wi-Fi scan results into parcelable WifiScan records and supplies the action and
 * extra key that BroadcastSender uses to name the debug broadcast and its payload.
 */
package es.zaltaren.sdk.internal.debug.sensor;

import android.net.wifi.ScanResult;

import es.zaltaren.sdk.internal.BroadcastSender;
import es.zaltaren.sdk.internal.InternalBroadcaster;
import es.zaltaren.sdk.internal.ParcelableRecord;

/**
 * Broadcasts each Wi-Fi scan the scanner keeps, for debugging tools.
 */
public class WifiScansBroadcaster extends BroadcastSender<ScanResult, WifiScan> {
    public static final String ACTION_WIFI_SCANS = "es.zaltaren.sdk.internal.debug.sensor.ACTION_WIFI_SCANS";
    public static final String EXTRA_WIFI_SCANS = "es.zaltaren.sdk.internal.debug.sensor.EXTRA_WIFI_SCANS";

    public WifiScansBroadcaster(InternalBroadcaster broadcaster) {
        super(broadcaster);
    }

    @Override
    public WifiScan toParcelable(long timestamp, ScanResult result) {
        // A null SSID is stored as the empty string so the record always holds text; BSSID and
        // level are passed as they are.
        return new ParcelableRecord(timestamp, result.SSID == null ? "" : result.SSID, result.BSSID, result.level);
    }

    @Override
    public String getExtraKey() {
        return EXTRA_WIFI_SCANS;
    }

    @Override
    public String getAction() {
        return ACTION_WIFI_SCANS;
    }
}
