package es.zaltaren.sdk.internal;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SessionStartRunnable implements Runnable {

    public final long sessionId;

    public final LocationServiceController service;

    public SessionStartRunnable(
            LocationServiceController service,
            long sessionId
    ) {
        this.service = service;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        // Asks the location service to start a session by sending an app-local broadcast on this
        // action. LocalBroadcastManager delivers it only to receivers registered in the same
        // process, through the controller's context.
        Intent intent = new Intent("fromActivityToServiceCommIntent");
        intent.putExtra("action", "ZALTAREN_LOCATION_SERVICE_ACTIONS");
        // The receiver tells commands apart by this integer; the session id travels as a long
        // extra.
        intent.putExtra("command", 1);
        intent.putExtra("sessionId", sessionId);
        LocalBroadcastManager.getInstance(service.context).sendBroadcast(intent);
    }
}
