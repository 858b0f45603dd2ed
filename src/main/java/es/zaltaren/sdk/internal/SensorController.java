package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Build;

/**
 * Keeps the sensor source, the location listener and the AR session in step, moving them
 * together through INITIALIZED, STARTED and STOPPED.
 */
public class SensorController {

    public final GpsLocationListener gpsListener;
    public final ArSessionManager arSession;
    public final SensorRegistry sensorSource;
    public final LocationConfig config;
    public final ScanController2 dispatcher;
    public SensorState state = SensorState.INITIALIZED;

    public SensorController(final Context context, final LocationConfig config, final ScanController2 dispatcher) {
        this.config = config;
        this.dispatcher = dispatcher;
        this.sensorSource = new SensorRegistry(context);
        this.gpsListener = new GpsLocationListener(context, config);
        this.arSession = ArSessionManager.create(context, new Marker3() {});
    }

    /**
     * Reset the sensor (only in stopped state).
     */
    public void reset() {
        // Acts only from STOPPED and returns to INITIALIZED; in any other state the call changes
        // nothing.
        if (state.equals(SensorState.STOPPED)) {
            stop();
            gpsListener.stopLocationUpdates();
            // Here the AR session is paused only on API level 24 and above.
            if (Build.VERSION.SDK_INT >= 24) {
                arSession.pause();
            }
            state = SensorState.INITIALIZED;
        }
    }

    /**
     * Start the sensor.
     */
    public synchronized void start() {
        // Only INITIALIZED or STOPPED may start, so a repeated start() does not register the
        // listener or resume the sensors a second time.
        if (state.equals(SensorState.INITIALIZED) || state.equals(SensorState.STOPPED)) {

            this.dispatcher.addFilteredListener(listener,
                    new ScanController2.LayoutFilter.CustomLayoutsFilter(
                            config.beaconFilters));
            this.dispatcher.addCheckedListener(listener,
                    new ScanController2.CheckOption.WifiVirtualMacCheck(
                            LocationConfig.wifiVirtualMacSupportEnabled));
            // The scanners start as the battery saver's movement task restarts them.
            this.dispatcher.showNotification(NotificationHolder.getNotification(), config.isGpsEnabled(),
                    config.isOutdoorEnabled(), config.isWifiEnabled());
            this.sensorSource.start();
            this.gpsListener.startLocationUpdates();
            this.arSession.resume();

            // Shared positioning state is reset on every start, before the state becomes STARTED.
            PositioningState.getInstance().reset();

            state = SensorState.STARTED;
        }
    }

    /**
     * Stop the sensor.
     */
    public synchronized void stop() {
        if (state.equals(SensorState.STARTED) || state.equals(SensorState.SAVING)) {

            this.dispatcher.removeListener(listener);
            this.sensorSource.stop();
            this.gpsListener.stopLocationUpdates();
            this.arSession.pause();
            // Positioning listeners are dropped on stop and must register again after the next
            // start.
            PositioningState.getInstance().removeAllListeners();

            state = SensorState.STOPPED;
        }
    }

    public enum SensorState {
        INITIALIZED, STARTED, STOPPED, SAVING
    }

    /**
     * Each callback returns early when its option is off. Otherwise it stores the batch and
     * notifies listeners under the singleton's lock, so the stored batch and the notifications
     * keep one order across threads.
     */
    public final ScanController2.ScanListener listener = new ScanController2.ScanListener() {
        @Override
        public void onBleScans(BatchEvent bleScans) {
            if (!config.isOutdoorEnabled()) {
                return;
            }
            // synchronized to avoid concurrent modifications
            final PositioningState state = PositioningState.getInstance();
            // Listeners run while this lock is held, so a slow listener delays every other thread
            // that updates this state.
            synchronized (state) {
                // set the event to the state
                state.setBleScans(bleScans);
                // notify all possible listeners
                for (PositioningState.PositioningListener listener : state.getListeners()) {
                    listener.onBleScansChanged(bleScans);
                }
            }
        }

        @Override
        public void onWifiScans(WifiScanBatch wifiScans) {
            if (!config.isGpsEnabled()) {
                return;
            }
            // synchronized to avoid concurrent modifications
            final PositioningState state = PositioningState.getInstance();
            synchronized (state) {
                // set the event to the state
                state.setWifiScans(wifiScans);
                // notify all possible listeners
                for (PositioningState.PositioningListener listener : state.getListeners()) {
                    listener.onWifiScansChanged(wifiScans);
                }
            }
        }
    };
}
