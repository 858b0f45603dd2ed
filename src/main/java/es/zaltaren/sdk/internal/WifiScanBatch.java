/*
 * Pairs a timestamp with a list of Wi-Fi scan results. Its toString always returns an empty string
 * and does not describe them.
 */
package es.zaltaren.sdk.internal;

import android.net.wifi.ScanResult;

import java.util.List;

public class WifiScanBatch {
    public final long timestamp;
    public final List<ScanResult> scanResults;

    public WifiScanBatch(long timestamp, List<ScanResult> scanResults) {
        this.timestamp = timestamp;
        this.scanResults = scanResults;
    }

    @Override
    public String toString() {
        return "";
    }
}
