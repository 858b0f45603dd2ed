package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationStatus;

/**
 * Emits the USER_NOT_IN_BUILDING status and schedules the tracker's pending task after the delay.
 */
public class NotInBuildingTask implements Runnable {

    public final int delay;
    public final MovementTracker parent;

    public NotInBuildingTask(MovementTracker parent, int delay) {
        this.parent = parent;
        this.delay = delay;
    }

    @Override
    public void run() {
        SensorErrorBroadcaster.broadcastStatus(LocationStatus.USER_NOT_IN_BUILDING);
        // The status is broadcast first, then the parent's pendingTask is posted after delay
        // milliseconds.
        parent.handler.postDelayed(parent.pendingTask, delay);
    }
}
