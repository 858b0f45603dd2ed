/*
 * Runs Wi-Fi scans and turns the system's scan-results broadcasts into filtered batches.
 * requestScan records the wall-clock start and asks WifiManager to scan. When a scan is pending,
 * onReceive merges the results into a per-BSSID cache and drops entries past the age limit. It
 * then keeps readings strictly between -100 and -30 dBm, sorts them and hands them to the listener
 * and broadcaster. scanStartTime links the two calls: nonzero means a scan is awaiting results.
 * Throttled scanning leads to onThrottled, which lengthens the age limit and notifies the
 * calibration and location sessions.
 */
package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.calibration.CalibrationListener;
import es.zaltaren.sdk.calibration.CalibrationManager;
import es.zaltaren.sdk.calibration.internal.CalibrationManagerImpl;
import es.zaltaren.sdk.internal.debug.sensor.WifiScansBroadcaster;
import es.zaltaren.sdk.location.LocationStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WifiScanReceiver extends BroadcastReceiver {

    public interface ScanResultsListener {
        void onResults(WifiScanBatch scanResults);
    }

    /**
     * Stored as the scan duration when the measured one comes out negative, so later timing never
     * sees a negative duration.
     */
    public static final int NO_VALUE = 0;
    /**
     * How many trailing characters of a BSSID are replaced when virtual MACs are masked.
     */
    public static final int BSSID_MASK_LENGTH = 1;
    /**
     * Whether periodic scans are running, and the time between them in ms.
     */
    public boolean scanning;
    public int scanInterval = 950;

    public WifiManager wifiManager;
    public WifiManager.WifiLock wifiLock;
    public final Context context;
    public final LocationConfig config;

    public WifiThrottleGate scanThrottle;

    public boolean enableWifiOnScan = false;
    /**
     * Wall-clock time of the pending scan's request; zero means no scan is awaiting results, and
     * onReceive resets it after each broadcast it handles.
     */
    public long scanStartTime;
    public long scanDurationMillis;
    /**
     * Lower bound, in ms, on how old a cached result may get before it is dropped; onThrottled
     * raises it to 31000.
     */
    public int minAgeMillis = 2000;
    public ScanResultsListener listener;
    public WifiThrottlingListener calibration;
    public Handler handler;

    public final WifiScansBroadcaster broadcaster;

    /**
     * Strongest recent reading per BSSID, kept across broadcasts so results from earlier scans
     * still count until they expire.
     */
    public Map<String, ScanResult> scanResultsByBssid = new HashMap<>();

    public WifiScanReceiver(
            Context context,
            LocationConfig config,
            WifiScansBroadcaster broadcaster,
            WifiThrottlingListener calibration) {

        this.context = context;
        this.config = config;
        this.broadcaster = broadcaster;
        this.calibration = calibration;

        this.wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "WifiLock");

        // Bridges the gate's callback to the private onThrottled, so the gate can report
        // throttling without reaching this class's members.
        WifiThrottleGate.WifiThrottledCallback callback = new WifiThrottleGate.WifiThrottledCallback() {
            @Override
            public void onThrottled() {
                WifiScanReceiver.this.onThrottled();
            }
        };
        this.scanThrottle = new WifiThrottleGate(callback);
    }

    public void requestScan() {
        // Only when both flags are set does a scan try to switch Wi-Fi on.
        if (enableWifiOnScan && LocationConfig.gpsEnabled) {
            DeviceStates.isAirplaneModeOn(context);
            // isScanAlwaysAvailable exists from API 18 on, so older releases test only whether
            // Wi-Fi is on; Wi-Fi is enabled when it is off and background scanning cannot stand in
            // for it.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !wifiManager.isScanAlwaysAvailable()) && !wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
        // Keeps the first request's time if several requests come before any results, so the
        // measured duration covers the whole wait.
        if (scanStartTime == 0) {
            scanStartTime = System.currentTimeMillis();
        }
        // startScan reports whether the request was accepted; a false value counts toward
        // throttling below.
        boolean scanStatus = wifiManager.startScan();

        // Reports throttling when the system setting is on, or after repeated failed scans while it is unknown.
        if (scanThrottle.throttled) {
            ScanThrottleUtils.ScanThrottleChecker throttling = ScanThrottleUtils.helper;
            if (throttling.getThrottleState(context) != ScanThrottleUtils.ThrottleState.ACTIVATED) {
                if (throttling.getThrottleState(context) == ScanThrottleUtils.ThrottleState.DEACTIVATED) {
                    scanThrottle.throttled = false;
                    return;
                }
                // With the throttle state unknown, a successful scan resets the count, the first
                // and second failures return quietly, and the third failure in a row (count 3 > 2)
                // falls through to report.
                if (scanStatus) {
                    scanThrottle.throttleCount = 0;
                    return;
                }
                if (++scanThrottle.throttleCount <= 2) {
                    return;
                }
            }
            // Flag and count are cleared before the callback, so another report needs the gate to
            // set throttled again.
            scanThrottle.throttled = false;
            scanThrottle.throttleCount = 0;
            scanThrottle.callback.onThrottled();
        }
    }

    /**
     * Synchronized so two broadcasts cannot interleave their updates to the cache and the scan
     * timing.
     */
    @Override public synchronized void onReceive(Context context, Intent intent) {
        if (scanStartTime == 0) return; // No scan requested.
        long thisScanStart = scanStartTime;
        long thisScanEnd = System.currentTimeMillis();
        scanDurationMillis = thisScanEnd - thisScanStart;
        if (scanDurationMillis < 0) {
            scanDurationMillis = NO_VALUE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, a false EXTRA_RESULTS_UPDATED means no new results arrived; the
            // pending scan is cleared without notifying anyone.
            if (!intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)) {
                scanStartTime = 0;
                return;
            }
        }

        long now = SystemClock.elapsedRealtime();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        List<ScanResult> filteredScanResults = new ArrayList<>();
        List<String> toRemove = new ArrayList<>();

        // Expired keys are gathered first and removed afterwards, since removing while iterating
        // the entry set would throw ConcurrentModificationException.
        for (Map.Entry<String, ScanResult> currentBssid : scanResultsByBssid.entrySet()) {
            if (isExpired(now, currentBssid.getValue())) {
                toRemove.add(currentBssid.getKey());
            }
        }
        for (String key : toRemove) {
            scanResultsByBssid.remove(key);
        }
        for (ScanResult scanResult : scanResults) {
            ScanResult currentBss = scanResultsByBssid.get(scanResult.BSSID);
            // A cached BSSID is replaced only by a stronger reading: a cached -60 dBm stays when
            // the new scan shows -70, and gives way to -55.
            if (currentBss == null || scanResult.level > currentBss.level) {
                scanResultsByBssid.put(scanResult.BSSID, scanResult);
            }
        }
        for (ScanResult scanResult : scanResultsByBssid.values()) {
            final boolean isExpired = isExpired(now, scanResult);
            // Both bounds are exclusive, so readings of exactly -30 or -100 dBm are dropped along
            // with anything outside them.
            if (!isExpired && scanResult.level < -30 && scanResult.level > -100) {
                filteredScanResults.add(scanResult);
            }
        }
        Collections.sort(filteredScanResults, new WifiSignalComparator(this));

        if (listener != null) {
            // The listener's batch is stamped with the current time, while the broadcaster gets
            // the time this broadcast arrived.
            listener.onResults(new WifiScanBatch(System.currentTimeMillis(), filteredScanResults));
        }

        if (broadcaster != null) {
            broadcaster.send(thisScanEnd, filteredScanResults);
        }
        scanStartTime = 0;
    }

    /**
     * ScanResult.timestamp is microseconds since boot, so dividing by 1000 puts it on the
     * elapsedRealtime scale in ms; before API 17 the age stays 0 and nothing expires. With
     * minAgeMillis 2000 and a 3500 ms scan the limit is 3500 ms, so a result seen 4000 ms ago
     * expires.
     */
    public final boolean isExpired(long now, ScanResult scanResult) {
        long ageMillis = 0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ageMillis = now - scanResult.timestamp / 1000;
        }
        return ageMillis > Math.max(minAgeMillis, scanDurationMillis);
    }

    private void onThrottled() {
        // A 31 s age limit keeps cached results in batches across the longer gaps between scans
        // that throttling brings.
        minAgeMillis = 31000;
        if (calibration != null) {
            // The started flag is read under the manager's lock; a started calibration session is
            // then stopped and told WIFI_THROTTLED.
            CalibrationManagerImpl manager = (CalibrationManagerImpl) ZaltarenSdk.calibrationManager();
            boolean calibrating;
            synchronized (manager) {
                CalibrationSession session = manager.session;
                calibrating = session != null && session.started;
            }
            if (calibrating) {
                CalibrationSession session = ((CalibrationManagerImpl) ZaltarenSdk.calibrationManager()).session;
                if (session != null) {
                    session.started = false;
                    CalibrationListener sessionListener = session.listener;
                    if (sessionListener != null) {
                        sessionListener.onError(CalibrationManager.Code.WIFI_THROTTLED);
                    }
                }
            }
            // While the location manager runs, its session listener, if set, gets
            // WIFI_SCAN_THROTTLED.
            if (((LocationManagerImpl) ZaltarenSdk.locationManager()).isRunning()) {
                LocationManagerImpl locationManager = (LocationManagerImpl) ZaltarenSdk.locationManager();
                LocationStatus status = LocationStatus.WIFI_SCAN_THROTTLED;
                es.zaltaren.sdk.location.LocationListener locationListener = locationManager.session;
                if (locationListener != null) {
                    locationListener.onStatusChanged(status);
                }
            }
        }
    }

}
