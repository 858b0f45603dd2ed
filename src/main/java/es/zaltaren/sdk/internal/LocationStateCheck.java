/*
 * Runnable that reads the device location mode, broadcasts LOCATION_DISABLED when it is OFF, and
 * always passes the mode to the receiver's reporter listener as a SensorCoordinator.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.location.LocationStatus;

public class LocationStateCheck implements Runnable {
    public final Context context;

    public final DeviceStateReceiver receiver;

    @Override
    public void run() {
        LocationMode mode = DeviceStates.getLocationMode(this.context);
        if (mode == LocationMode.OFF) {
            SensorErrorBroadcaster.broadcastStatus(LocationStatus.LOCATION_DISABLED);
        }
        ((SensorCoordinator) this.receiver.reporter.listener).sendProvider(mode);
    }

    public LocationStateCheck(DeviceStateReceiver receiver2, Context context2) {
        this.receiver = receiver2;
        this.context = context2;
    }
}
