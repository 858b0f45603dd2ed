/*
 * Registered for the pose broadcast, it pulls the Location out of each intent and passes it
 * straight to the listener on the thread that delivers the broadcast.
 */
package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.model.location.Location;

/**
 * Hands each location the positioning service broadcasts ("ZALTAREN_POSE") to the request's
 * listener.
 */
public class PoseReceiver extends BroadcastReceiver {
    public final LocationListener listener;

    public PoseReceiver(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent that lacks this extra yields null and is dropped without calling the listener.
        Location location = intent.getParcelableExtra("es.zaltaren.sdk.v1.provider.ZALTAREN_LOCATION");
        if (location != null) {
            listener.onLocationChanged(location);
        }
    }
}
