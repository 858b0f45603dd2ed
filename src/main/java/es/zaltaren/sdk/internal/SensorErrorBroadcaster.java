/*
 * Publishes errors and location status as local broadcasts through the static
 * LocalBroadcastManager, and does nothing while it is unassigned. Both methods use the same action
 * string and differ only in the extra key, so a receiver tells them apart by which extra is
 * present. The class monitor serializes the sends.
 */
package es.zaltaren.sdk.internal;

import android.content.Intent;

import es.zaltaren.sdk.location.LocationStatus;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SensorErrorBroadcaster {
    public static LocalBroadcastManager listener;

    public static synchronized void broadcastError(es.zaltaren.sdk.error.Error error) {
        if (listener == null) return;
        Intent intent = new Intent("es.zaltaren.sdk.utils.error.ACTION_SENSOR_ERROR");
        intent.putExtra("es.zaltaren.sdk.utils.error.EXTRA_LOCATION_ERROR", error);
        listener.sendBroadcast(intent);
    }

    public static synchronized void broadcastStatus(LocationStatus status) {
        if (listener == null) return;
        Intent intent = new Intent("es.zaltaren.sdk.utils.error.ACTION_SENSOR_ERROR");
        intent.putExtra("es.zaltaren.sdk.utils.error.EXTRA_LOCATION_STATUS", status);
        listener.sendBroadcast(intent);
    }
}
