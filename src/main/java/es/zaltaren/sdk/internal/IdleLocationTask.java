package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Location;

/**
 * While the battery saver is idle, publishes the last location again once per interval, as the
 * dispatcher publishes a new one, and schedules itself again.
 */
public class IdleLocationTask implements Runnable {

    public final MovementTracker parent;
    public final Location location;
    public final int interval;

    public IdleLocationTask(MovementTracker parent, Location location, int interval) {
        this.parent = parent;
        this.location = location;
        this.interval = interval;
    }

    @Override
    public void run() {
        parent.locationSource.broadcastLocation(location);
        parent.handler.postDelayed(this, interval);
    }
}
