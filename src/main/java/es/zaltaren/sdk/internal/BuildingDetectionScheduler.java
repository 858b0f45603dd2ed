/*
 * Runs building detection on a ScanCoordinator and repeats it on a timer. start creates a Handler
 * and calls startDetection, which installs a callback on the coordinator, clears its earlier BLE
 * and WiFi scans and registers its scan listener with the scanner. Each time the coordinator
 * reports a building, the id is stored and startDetection is posted again after retryDelay, so
 * detection keeps cycling until stop.
 */
package es.zaltaren.sdk.internal;

import android.os.Handler;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class BuildingDetectionScheduler {

    public final ScanCoordinator detector;
    /**
     * Delay in milliseconds before detection restarts after a building is found; the constructor
     * fixes it at 10000, ten seconds.
     */
    public final long retryDelay;

    public boolean running;
    /**
     * Non-null only between start and stop, so a building reported after stop schedules nothing.
     */
    public Handler handler;
    public String buildingId;

    public BuildingDetectionScheduler(ScanCoordinator detector) {
        this.detector = detector;
        this.retryDelay = 10000L;
    }

    public final void startDetection() {
        ScanCoordinator detector = this.detector;
        ScanCoordinator.ScanCallback scanCallback = new ScanCoordinator.ScanCallback() {
            @Override
            public void onBuildingDetected(String buildingId) {
                Intrinsics.checkNotNullParameter(buildingId, "buildingId");
                Intrinsics.stringPlus("onBuildingDetected: ", buildingId);
                BuildingDetectionScheduler.this.buildingId = buildingId;
                BuildingDetectionScheduler.this.scheduleRetry();
            }
        };
        Intrinsics.checkNotNullParameter(scanCallback, "callback");

        detector.callback = scanCallback;
        detector.bleScans.clear();
        detector.wifiScans.clear();
        detector.scanCount = 0;

        // No layout filter and no check are applied, so every scan reaches the coordinator's
        // listener.
        detector.scanner.addFilteredListener(detector.scanListener, ScanController2.LayoutFilter.NoFilter.INSTANCE);
        detector.scanner.addCheckedListener(detector.scanListener, ScanController2.CheckOption.NoCheck.INSTANCE);
    }

    public static final int INITIAL_STATE = 0;

    public static final void retryTask(BuildingDetectionScheduler ref) {
        Intrinsics.checkNotNullParameter(ref, "this$0");
        ref.startDetection();
    }

    public final void scheduleRetry() {
        Handler handler = this.handler;
        if (handler == null) return;
        handler.postDelayed(() -> retryTask(this), this.retryDelay);
    }

    /**
     * Only scans that match the models of these buildings can detect a building.
     */
    public final void updateKnownBuildingsList(List<String> buildingIds) {
        this.detector.detector.knownBssids = buildingIds;
    }

    public final void start() {
        this.running = true;
        this.buildingId = null;
        // The no-argument Handler binds to the calling thread's Looper, so start must run on a
        // thread that has one; retries then run on that thread.
        this.handler = new Handler();
        this.startDetection();
    }

    public final void stop() {
        Handler handler = this.handler;
        if (handler != null) {
            // Passing null removes every retry still pending from scheduleRetry.
            handler.removeCallbacksAndMessages(null);
        }
        this.handler = null;

        this.detector.stopScanning();

        this.buildingId = null;
        this.running = false;
    }
}
