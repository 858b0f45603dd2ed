/*
 * Receives Wi-Fi and BLE scan batches through a scanner listener for building detection. Each
 * accepted batch is appended to a copy-on-write list and handed to a coroutine launched on the
 * coordinator's own scope, together with the callback captured at delivery. Batches are ignored
 * while no callback is set or when the detector options turn that signal off. stopScanning
 * detaches the listener and clears the callback.
 */
package es.zaltaren.sdk.internal;

import android.net.wifi.ScanResult;

import es.zaltaren.sdk.location.OutdoorLocationOptions;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import org.altbeacon.beacon.Beacon;

public final class ScanCoordinator implements CoroutineScope {


    public final OutdoorLocationOptions.BuildingDetector buildingDetector;
    public final ScanController2 scanner;
    public final ApMatcher detector;
    public final IndoorOutdoorLogger logger;
    public final CoroutineScope coroutineScope;
    public ScanCallback callback;

    /**
     * These lists are shared between the listener and the launched handlers. Copy-on-write lists
     * allow reads to go on while batches are appended.
     */
    public final CopyOnWriteArrayList<ScanResult> wifiScans = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Beacon> bleScans = new CopyOnWriteArrayList<>();

    public final ScanController2.ScanListener scanListener = new ScanController2.ScanListener() {

        @Override
        public void onBleScans(BatchEvent bleData) {
            ScanCoordinator coordinator = ScanCoordinator.this;
            // The callback is read once into a local, so a stopScanning that nulls the field after
            // this point does not affect the handler launched for this batch.
            ScanCallback callback = coordinator.callback;
            if (callback != null) {
                Collection<Beacon> scans = bleData.entries;
                List beacons = CollectionsKt.toList(scans);
                if (coordinator.buildingDetector.useBle()) {
                    IndoorOutdoorLogger logger = coordinator.logger;
                    if (logger != null) {
                        logger.log(beacons.size() + " beacons scanned");
                    }
                    // The batch is appended while holding the list's monitor, so other code that
                    // locks on bleScans sees either all of it or none.
                    synchronized (coordinator.bleScans) {
                        coordinator.bleScans.addAll(beacons);
                    }
                    // Counts only BLE batches that pass both checks; Wi-Fi batches leave it
                    // unchanged.
                    coordinator.scanCount++;
                    BuildersKt.launch(coordinator, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                        new HandleBeaconsScannedContinuation(coordinator, callback).invokeSuspend();
                        return Unit.INSTANCE;
                    });
                }
            }
        }

        @Override
        public void onWifiScans(WifiScanBatch wifiData) {
            ScanCoordinator coordinator = ScanCoordinator.this;
            ScanCallback callback = coordinator.callback;
            if (callback != null) {
                List wifis = wifiData.scanResults;
                if (coordinator.buildingDetector.useWifi()) {
                    IndoorOutdoorLogger logger = coordinator.logger;
                    if (logger != null) {
                        logger.log(wifis.size() + " wifi APs scanned");
                    }
                    coordinator.wifiScans.addAll(wifis);
                    BuildersKt.launch(coordinator, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                        new HandleWifisScannedContinuation(coordinator, callback).invokeSuspend();
                        return Unit.INSTANCE;
                    });
                }
            }
        }
    };

    /**
     * Number of BLE scan batches received.
     */
    public int scanCount;

    public ScanCoordinator(OutdoorLocationOptions.BuildingDetector buildingDetector, ScanController2 scanner, ApMatcher detector, IndoorOutdoorLogger logger, CoroutineContext coroutineContext) {
        this.buildingDetector = buildingDetector;
        this.scanner = scanner;
        this.detector = detector;
        this.logger = logger;
        // Builds a scope from the given context. getCoroutineContext exposes that context, so the
        // launches in the listener run in it.
        this.coroutineScope = CoroutineScopeKt.CoroutineScope(coroutineContext);
    }

    /**
     * After this call, any batches still delivered are dropped by the null callback check, while
     * coroutines already launched keep the callback they captured.
     */
    public final void stopScanning() {
        scanner.removeListener(scanListener);
        callback = null;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.coroutineScope.getCoroutineContext();
    }

    public interface ScanCallback {
        void onBuildingDetected(String buildingId);
    }
}
