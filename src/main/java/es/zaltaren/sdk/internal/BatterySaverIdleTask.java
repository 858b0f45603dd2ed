package es.zaltaren.sdk.internal;

import android.hardware.Sensor;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.messages.Messages;

/**
 * Runs when motion stops. Switches the controller to STILL, stops sensing, schedules a periodic
 * idle task, slows realtime uploads and sends an idle status message.
 */
public class BatterySaverIdleTask implements Runnable {

    public final MotionStabilityTracker batterySaver;

    public BatterySaverIdleTask(MotionStabilityTracker batterySaver) {
        this.batterySaver = batterySaver;
    }

    @Override
    public void run() {
        // Without a listener nothing happens. The listener is assumed to be an
        // IdleMonitor.Callback.
        if (MotionStabilityTracker.hasListener(batterySaver)) {
            IdleMonitor.Callback callback = (IdleMonitor.Callback) batterySaver.listener;
            String monitorName = callback.monitor.name;
            Thread.currentThread().getName();
            IdleModeController controller = (IdleModeController) callback.monitor.controller;
            IdleModeController.MotionState state = controller.motionState;
            IdleModeController.MotionState still = IdleModeController.MotionState.STILL;
            // Acts only on the transition into STILL, so a repeated run while already still does
            // nothing.
            if (!state.equals(still)) {
                Logger.log("BatterySaver: onEnterIdle", "time_measurement");
                controller.motionState = still;
                controller.locationManager.setIdle(true);
                SensorController sensors = controller.sensorController;
                // Stop sensing while idle to save battery
                if (sensors.state.equals(SensorController.SensorState.STARTED)) {
                    sensors.engine.stop();
                    sensors.scanner.stopScanning();
                    sensors.recorder.stopRecording();
                    SensorReader reader = sensors.sensorReader;
                    Sensor gyroscope = reader.gyroscope;
                    // A sensor may be null when the device lacks it. Only present ones are
                    // unregistered.
                    if (gyroscope != null) {
                        reader.sensorManager.unregisterListener(reader.eventListener, gyroscope);
                    }
                    Sensor accelerometer = reader.accelerometer;
                    if (accelerometer != null) {
                        reader.sensorManager.unregisterListener(reader.eventListener, accelerometer);
                    }
                    Sensor magnetometer = reader.magnetometer;
                    if (magnetometer != null) {
                        reader.sensorManager.unregisterListener(reader.eventListener, magnetometer);
                    }
                    Sensor barometer = reader.barometer;
                    if (barometer != null) {
                        reader.sensorManager.unregisterListener(reader.eventListener, barometer);
                    }
                    // SAVING marks that idle stopped the sensors, and stops this block from
                    // running again until sensing is STARTED.
                    sensors.state = SensorController.SensorState.SAVING;
                }
                Location lastLocation = controller.locationManager.lastLocation;
                if (lastLocation != null) {
                    // Keeps the last position but marks the bearing quality LOW. The cartesian
                    // bearing is passed for both bearing arguments.
                    Location location = controller.idleLocation = new Location.Builder(lastLocation)
                            .cartesianBearing(lastLocation.getCartesianBearing(), lastLocation.getCartesianBearing(), Location.Quality.LOW)
                            .pitch(lastLocation.getPitch()).roll(lastLocation.getRoll()).build();
                    // Removing the old pending task and storing the new one under the controller's
                    // lock leaves at most one idle task posted.
                    synchronized (controller) {
                        Runnable pending = controller.pendingTask;
                        if (pending != null) {
                            controller.handler.removeCallbacks(pending);
                        }
                        int interval = controller.locationManager.locationRequest.getInterval();
                        Runnable task = controller.pendingTask = new IdleLocationTask(controller, location, interval);
                        controller.handler.postDelayed(task, interval);
                    }
                    int realtimeInterval = controller.locationManager.locationRequest.getRealtimeUpdateInterval().getInterval();
                    LocationRequest.RealtimeUpdateInterval slow = LocationRequest.RealtimeUpdateInterval.SLOW;
                    // The realtime interval is only ever widened to SLOW, never made shorter.
                    if (realtimeInterval < slow.getInterval()) {
                        SdkState.cartographyStore.setUpdateInterval(slow);
                    }
                } else {
                    // Without a last location, a plain IdleTask is scheduled instead of an idle
                    // location task.
                    synchronized (controller) {
                        Runnable pending = controller.pendingTask;
                        if (pending != null) {
                            controller.handler.removeCallbacks(pending);
                        }
                        int interval = controller.locationManager.locationRequest.getInterval();
                        Runnable task = controller.pendingTask = new IdleTask(controller, interval);
                        controller.handler.postDelayed(task, interval);
                    }
                }
                MessageSink sink = controller.messageSink;
                // The true argument flags the status as idle.
                Messages.ZaltarenMessage message = controller.messageFactory.buildStatusMessage(controller.building, true, controller.timestamp);
                ((MessageSender) sink).send(message);
            }
        }
    }
}
