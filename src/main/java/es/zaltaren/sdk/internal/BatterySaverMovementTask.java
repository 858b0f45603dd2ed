/*
 * Switches positioning from battery-saving mode back to active movement mode when run, but only if
 * the owning MotionStabilityTracker has a listener. It reaches the movement tracker through that
 * listener's outer PositioningController and acts only when the tracker is not already in
 * MOVEMENT, so running it again once in movement does nothing. If the sensor controller is SAVING,
 * it restores the notification, GPS updates, the AR session and the sensor listeners, then marks
 * the sensors STARTED. It then restarts location updates and sends a battery-saver message to the
 * positioner.
 */
package es.zaltaren.sdk.internal;

import android.app.Notification;
import android.hardware.Sensor;

import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.messages.Messages;
import es.zaltaren.sdk.v1.provider.common.ServerBase;

/**
 * Runnable that switches the battery saver into movement mode.
 */
public class BatterySaverMovementTask implements Runnable {

    /**
     * Tracker whose listener, controller and movement tracker this task walks through on each run;
     * set once at construction.
     */
    public final MotionStabilityTracker owner;


    public BatterySaverMovementTask(MotionStabilityTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Without a listener there is no controller to reach, so the task does nothing.
        if (MotionStabilityTracker.hasListener(owner)) {
            // The casts assume the listener is a PositioningController.StabilityListener and the
            // controller's callback is a MovementTracker; any other type fails with
            // ClassCastException.
            PositioningController controller = ((PositioningController.StabilityListener) owner.listener).outer;
            String tag = controller.tag;
            final MovementTracker currentMovementTracker = (MovementTracker) controller.callback;

            // Checking the state first means a tracker already in MOVEMENT is left untouched, so
            // no sensor or location work is repeated.
            if (!currentMovementTracker.movementState.equals(MovementTracker.MovementState.MOVEMENT)) {
                Logger.log("BatterySaver: onEnterRun", "time_measurement");
                currentMovementTracker.movementState = MovementTracker.MovementState.MOVEMENT;
                SensorController sensorController = currentMovementTracker.controller;
                // Sensors are restarted only from SAVING; in any other sensor state the
                // notification, GPS, AR session and listeners are left as they are.
                if (sensorController.state.equals(SensorController.SensorState.SAVING)) {
                    sensorController.dispatcher.showNotification(
                            NotificationHolder.getNotification(),
                            sensorController.config.isGpsEnabled(),
                            sensorController.config.isOutdoorEnabled(),
                            sensorController.config.isWifiEnabled()
                    );
                    sensorController.gpsListener.startLocationUpdates();
                    sensorController.arSession.resume();
                    SensorRegistry sensorRegistry = sensorController.sensorSource;
                    Sensor accelerometer = sensorRegistry.accelerometer;
                    // Each sensor is null when the device lacks it, so each one is registered only
                    // if present, each with its own sampling value.
                    if (accelerometer != null) {
                        sensorRegistry.sensorManager.registerListener(
                                sensorRegistry.sensorListener,
                                accelerometer, 100000
                        );
                    }
                    Sensor gyroscope = sensorRegistry.gyroscope;
                    if (gyroscope != null) {
                        sensorRegistry.sensorManager.registerListener(
                                sensorRegistry.sensorListener,
                                gyroscope, 5000
                        );
                    }
                    Sensor magnetometer = sensorRegistry.magnetometer;
                    if (magnetometer != null) {
                        sensorRegistry.sensorManager.registerListener(
                                sensorRegistry.sensorListener,
                                magnetometer, 3
                        );
                    }
                    final Sensor gravityRotationVector = sensorRegistry.gravityRotationVector;
                    if (gravityRotationVector != null) {
                        sensorRegistry.sensorManager.registerListener(
                                sensorRegistry.sensorListener,
                                gravityRotationVector,
                                5000
                        );
                    }
                    // Setting STARTED after registration means a later run that reaches this point
                    // will skip registering the listeners again.
                    sensorController.state = SensorController.SensorState.STARTED;
                }
                // Pending work is cancelled in both branches. Only when a last location is known
                // is the provider's interval reset to the realtime interval and the server's last
                // location seeded from the tracker.
                if (currentMovementTracker.locationSource.lastLocation != null) {
                    currentMovementTracker.cancelPending();
                    SdkState.locationProvider
                            .setUpdateInterval(currentMovementTracker.locationSource.locationRequest
                                    .getRealtimeUpdateInterval());
                    currentMovementTracker.locationSource.currentServer.lastLocation =
                            currentMovementTracker.lastLocation;
                } else {
                    currentMovementTracker.cancelPending();
                }
                // Location updates restart with the same request whether or not a last location
                // existed.
                currentMovementTracker.locationSource.startLocationUpdates(
                        currentMovementTracker.locationSource.locationRequest, true
                );
                // Tells the positioner about the switch with a message built from the tracker's
                // building and timestamp.
                currentMovementTracker.positioner.send(
                        currentMovementTracker.listener.buildBatterySaverMessage(
                                currentMovementTracker.building,
                                false,
                                currentMovementTracker.timestamp
                        )
                );
            }
        }
    }
}
