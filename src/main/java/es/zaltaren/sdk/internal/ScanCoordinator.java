package es.zaltaren.sdk.internal;

import android.net.wifi.ScanResult;

import es.zaltaren.sdk.location.OutdoorLocationOptions;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects Wi-Fi and BLE scan batches and launches one job per accepted batch in a scope built
 * from the given coroutine context.
 */
public final class ScanCoordinator implements gk.h0_2 {


    public final OutdoorLocationOptions.BuildingDetector buildingDetector;
    public final ScanController2 scanner;
    public final ApMatcher detector;
    public final DebugLogger logger;
    public final gk.h0_2 coroutineScope;
    public ScanCallback callback;

    /**
     * Copy-on-write lists let readers iterate while listener callbacks keep appending.
     */
    public final CopyOnWriteArrayList<ScanResult> wifiScans = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<al.c_2> bleScans = new CopyOnWriteArrayList<>();

    public final ScanController2.ScanListener scanListener = new ScanController2.ScanListener() {

        @Override
        public void onScanResult(BatchEvent bleData) {
            ScanCoordinator coordinator = ScanCoordinator.this;
            ScanCallback callback = coordinator.callback;
            // Batches that arrive while no callback is set are dropped, not buffered.
            if (callback != null) {
                Collection<al.c_2> scans = bleData.scans;
                List beacons = oj.k_2.P(scans);
                if (coordinator.buildingDetector.useBle()) {
                    DebugLogger logger = coordinator.logger;
                    if (logger != null) {
                        logger.log(beacons.size() + " beacons scanned");
                    }
                    synchronized (coordinator.bleScans) {
                        coordinator.bleScans.addAll(beacons);
                    }
                    // Counts only BLE batches accepted while BLE use is enabled.
                    coordinator.scanCount++;
                    gk.f_2.b(coordinator, null, null, new BeaconScanJob(coordinator, callback, null), 3, null);
                }
            }
        }

        @Override
        public void onScanStatus(WifiScanBatch wifiData) {
            ScanCoordinator coordinator = ScanCoordinator.this;
            ScanCallback callback = coordinator.callback;
            if (callback != null) {
                List wifis = wifiData.scans;
                if (coordinator.buildingDetector.useWifi()) {
                    DebugLogger logger = coordinator.logger;
                    if (logger != null) {
                        logger.log(wifis.size() + " wifi APs scanned");
                    }
                    coordinator.wifiScans.addAll(wifis);
                    gk.f_2.b(coordinator, null, null, new WifiScanJob(coordinator, callback, null), 3, null);
                }
            }
        }
    };

    /**
     * Number of BLE scan batches received.
     */
    public int scanCount;

    public ScanCoordinator(OutdoorLocationOptions.BuildingDetector buildingDetector, ScanController2 scanner, ApMatcher detector, DebugLogger logger, qj.g_2 coroutineContext) {
        this.buildingDetector = buildingDetector;
        this.scanner = scanner;
        this.detector = detector;
        this.logger = logger;
        this.coroutineScope = gk.i0_2.a(coroutineContext);
    }

    /**
     * After the callback is cleared, the listener ignores every further batch.
     */
    public final void stopScanning() {
        scanner.addListener(scanListener);
        callback = null;
    }

    @Override
    public qj.g_2 getCoroutineContext() {
        return this.coroutineScope.getCoroutineContext();
    }

    public interface ScanCallback {
        void onScanStatus(String status);
    }
}
