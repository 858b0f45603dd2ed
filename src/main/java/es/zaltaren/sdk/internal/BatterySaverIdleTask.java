/*
 * Moves positioning into a battery-saving idle mode when the stability tracker reports that the
 * device is still. The task reaches the MovementTracker through the tracker's listener and marks
 * it STILL. It then stops location updates and the running sensors, and schedules a single
 * follow-up task on the controller's handler. That task is an IdleLocationTask carrying a
 * low-quality-bearing copy of the last location, or a NotInBuildingTask when there is none. It
 * finally lowers the realtime update rate when needed and sends a battery-saver message, doing all
 * of this only when the state was not already STILL.
 */
package es.zaltaren.sdk.internal;

import android.hardware.Sensor;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.messages.Messages;

public class BatterySaverIdleTask implements Runnable {

    /**
     * Tracker whose listener is the only route from this task to the movement controller and its
     * sensors.
     */
    public final MotionStabilityTracker batterySaver;

    public BatterySaverIdleTask(MotionStabilityTracker batterySaver) {
        this.batterySaver = batterySaver;
    }

    @Override
    public void run() {
        // Without a listener nothing happens. The listener is assumed to be a
        // PositioningController.StabilityListener.
        if (MotionStabilityTracker.hasListener(batterySaver)) {
            PositioningController.StabilityListener callback = (PositioningController.StabilityListener) batterySaver.listener;
            String monitorName = callback.outer.tag;
            Thread.currentThread().getName();
            // The controller is the PositioningController's callback, so it is assumed to be a
            // MovementTracker; any other type makes this cast throw ClassCastException.
            MovementTracker controller = (MovementTracker) callback.outer.callback;
            MovementTracker.MovementState state = controller.movementState;
            MovementTracker.MovementState still = MovementTracker.MovementState.STILL;
            // This guard makes repeated runs harmless: once the state is STILL, later runs skip
            // the stop, reschedule and message steps until something sets another state.
            if (!state.equals(still)) {
                Logger.log("BatterySaver: onEnterIdle", "time_measurement");
                controller.movementState = still;
                // Positioning stops with its files kept; the movement task restarts it.
                controller.locationSource.stopLocationUpdates(true);
                SensorController sensors = controller.controller;
                // Stop sensing while idle to save battery
                if (sensors.state.equals(SensorController.SensorState.STARTED)) {
                    sensors.dispatcher.stop();
                    sensors.gpsListener.stopLocationUpdates();
                    sensors.arSession.pause();
                    SensorRegistry reader = sensors.sensorSource;
                    Sensor gyroscope = reader.gyroscope;
                    // Each sensor is unregistered only if the device provided it, since any of
                    // these fields may be null.
                    if (gyroscope != null) {
                        reader.sensorManager.unregisterListener(reader.sensorListener, gyroscope);
                    }
                    Sensor accelerometer = reader.accelerometer;
                    if (accelerometer != null) {
                        reader.sensorManager.unregisterListener(reader.sensorListener, accelerometer);
                    }
                    Sensor magnetometer = reader.magnetometer;
                    if (magnetometer != null) {
                        reader.sensorManager.unregisterListener(reader.sensorListener, magnetometer);
                    }
                    // The fourth sensor is the rotation vector, the one the movement task registers again.
                    Sensor barometer = reader.gravityRotationVector;
                    if (barometer != null) {
                        reader.sensorManager.unregisterListener(reader.sensorListener, barometer);
                    }
                    // SAVING records that idle mode stopped the sensors, and it also keeps the
                    // STARTED check above from stopping them a second time.
                    sensors.state = SensorController.SensorState.SAVING;
                }
                Location lastLocation = controller.locationSource.lastLocation;
                if (lastLocation != null) {
                    // The stored copy keeps the last fix but marks its bearing as LOW quality and
                    // passes the cartesian bearing for both bearing arguments, so idle updates
                    // reuse a frozen heading.
                    Location location = controller.lastLocation = new Location.Builder(lastLocation)
                            .cartesianBearing(lastLocation.getCartesianBearing(), lastLocation.getCartesianBearing(), Location.Quality.LOW)
                            .pitch(lastLocation.getPitch()).roll(lastLocation.getRoll()).build();
                    // Cancelling the old pending task and storing the new one happen under the
                    // controller lock, so at most one idle task stays queued on the handler.
                    synchronized (controller) {
                        Runnable pending = controller.pendingTask;
                        if (pending != null) {
                            controller.handler.removeCallbacks(pending);
                        }
                        int interval = controller.locationSource.locationRequest.getInterval();
                        Runnable task = controller.pendingTask = new IdleLocationTask(controller, location, interval);
                        controller.handler.postDelayed(task, interval);
                    }
                    int realtimeInterval = controller.locationSource.locationRequest.getRealtimeUpdateInterval().getInterval();
                    LocationRequest.RealtimeUpdateInterval slow = LocationRequest.RealtimeUpdateInterval.SLOW;
                    // The rate only moves toward SLOW: a request whose interval is already SLOW or
                    // longer is left as it is.
                    if (realtimeInterval < slow.getInterval()) {
                        SdkState.locationProvider.setUpdateInterval(slow);
                    }
                } else {
                    // With no last location, nothing can be replayed, so a NotInBuildingTask is
                    // queued with the same interval instead.
                    synchronized (controller) {
                        Runnable pending = controller.pendingTask;
                        if (pending != null) {
                            controller.handler.removeCallbacks(pending);
                        }
                        int interval = controller.locationSource.locationRequest.getInterval();
                        Runnable task = controller.pendingTask = new NotInBuildingTask(controller, interval);
                        controller.handler.postDelayed(task, interval);
                    }
                }
                LogUploader sink = controller.positioner;
                // The message is built with the flag set to true together with the controller's
                // building and timestamp.
                Messages.ZaltarenMessage message = controller.listener.buildBatterySaverMessage(controller.building, true, controller.timestamp);
                sink.send(message);
            }
        }
    }
}
