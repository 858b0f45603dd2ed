/*
 * Forwards what a positioning broadcast carries to its one LocationListener. An Error extra goes
 * to onError, and a LocationStatus extra goes to onStatusChanged. An intent may carry either
 * extra, both or neither, and each absent extra is skipped. When both are present, the error is
 * delivered before the status.
 */
package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationStatus;

/**
 * Hands the errors and statuses the positioning service broadcasts (SensorErrorBroadcaster) to
 * the request's listener.
 */
public class LocationErrorReceiver extends BroadcastReceiver {
    public final LocationListener listener;

    public LocationErrorReceiver(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Error error = intent.getParcelableExtra("es.zaltaren.sdk.utils.error.EXTRA_LOCATION_ERROR");
        if (error != null) {
            listener.onError(error);
        }
        LocationStatus status = (LocationStatus) intent.getSerializableExtra("es.zaltaren.sdk.utils.error.EXTRA_LOCATION_STATUS");
        if (status != null) {
            listener.onStatusChanged(status);
        }
    }
}
