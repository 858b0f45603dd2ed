/*
 * Holds the sensor controller, location source, uploader, listener and building, together with a
 * movement state that starts as MOVEMENT and one pending task tracked against its own handler.
 */
package es.zaltaren.sdk.internal;

import android.os.Handler;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Location;

public class MovementTracker implements Marker {

    public final boolean enabled;
    public BatterySaverMessageFactory listener;
    public MovementState movementState;
    public Runnable pendingTask;
    public SensorController controller;
    public ServerDispatcher locationSource;
    public Location lastLocation;
    public LogUploader positioner;
    public Handler handler;
    public Building building;

    public long timestamp;

    public MovementTracker(SensorController controller, ServerDispatcher locationSource,
                           LogUploader positioner, BatterySaverMessageFactory listener,
                           Building building, long timeStamp, boolean pdrEnabled) {
        // The no-argument Handler binds to the constructing thread's Looper, so the tracker must
        // be built on a thread that has one.
        handler = new Handler();
        this.controller = controller;
        this.locationSource = locationSource;
        this.positioner = positioner;
        this.listener = listener;
        this.building = building;
        movementState = MovementState.MOVEMENT;
        timestamp = timeStamp;
        enabled = pdrEnabled;
    }

    public enum MovementState {
        STILL,
        MOVEMENT;
    }

    /**
     * Synchronized and null-checked, so repeated calls are harmless; clearing the field lets a new
     * task be tracked.
     */
    public final synchronized void cancelPending() {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }
}
