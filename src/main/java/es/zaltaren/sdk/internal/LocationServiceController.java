/*
 * Drives ZaltarenLocationService through local broadcasts and relays what it sends back to a
 * single LocationCallback. start schedules a delayed LocationStartTask and keeps it as
 * pendingStart, so that stop can cancel it. The receiver reads an int "command" extra: 2 carries a
 * location, 3 an error and 1 a status that is mapped to an OutdoorLocationState. stop halts the
 * service, unregisters the receiver and reports STOPPED, and a STOPPED status from the service
 * runs the same stop.
 */
package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.ZaltarenLocationService;
import es.zaltaren.sdk.model.location.Location;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocationServiceController {

    /**
     * Returned when an intent has no "command" extra; it matches no case, so such intents are
     * ignored.
     */
    public static final int DEFAULT_COMMAND = 0;
    public LocationCallback listener;
    public Context context;
    public LocalBroadcastManager broadcastManager;

    /**
     * Only the most recent start is kept, so stop cancels that one alone.
     */
    private DelayedTask pendingStart;

    /**
     * The context and broadcast manager are taken from the registry.
     */
    public LocationServiceController(BroadcastRegistry registry) {
        this.context = registry.context;
        this.broadcastManager = registry.broadcastManager;
    }

    /**
     * Starts the location service for a global location request after the given delay; the
     * session gets a timeout error when no location arrives within the request's interval.
     */
    public void start(LocationListener session, LocationRequest request, long startTime, long delayMillis) {
        // The interval passed to the task is at least one second: a request interval of 500 ms
        // gives 1000 ms, and one of 3000 ms stays 3000 ms.
        DelayedTask task = new DelayedTask(this);
        task.startTime = startTime;
        task.delayMillis = delayMillis;
        task.task = new LocationStartTask(task, session, request, Math.max(request.getInterval(), 1000));
        task.handler.postDelayed(task.task, delayMillis);
        pendingStart = task;
    }

    /**
     * Sends the request to listeners of the UPDATE_LOCATION_REQUEST action in this process.
     */
    public void broadcastRequest(LocationRequest request) {
        Intent intent = new Intent("es.zaltaren.sdk.UPDATE_LOCATION_REQUEST");
        intent.putExtra("es.zaltaren.sdk.EXTRA_LOCATION_REQUEST", request);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The order matters: the delayed start is cancelled first so it cannot start the service again
     * after ZaltarenLocationService.stop.
     */
    public void stop() {
        // A start still waiting for its delay is dropped too.
        if (pendingStart != null) {
            pendingStart.handler.removeCallbacks(pendingStart.task);
        }
        ZaltarenLocationService.stop(context);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        LocationCallback listener = this.listener;
        if (listener != null) {
            listener.onStateChanged(OutdoorLocationState.STOPPED);
        }
    }

    public final boolean isServiceRunning() {
        return ServiceAliveKeeper.isServiceRunning(context, ZaltarenLocationService.class);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int command = intent.getIntExtra("command", DEFAULT_COMMAND);
            intent.getAction();
            switch (command) {
                case 2:
                    Location position = intent.getParcelableExtra("location");
                    isServiceRunning();
                    // A location that arrives while no listener is set is dropped.
                    if (listener != null) {
                        listener.onLocationChanged(position);
                    }
                    break;
                case 3:
                    es.zaltaren.sdk.error.Error error = intent.getParcelableExtra("error");
                    if (error != null && listener != null) {
                        listener.onError(error);
                    }
                    break;
                case 1:
                    // A missing "status" extra defaults to 5, which falls into the default branch.
                    int state = intent.getIntExtra("status", 5);

                    OutdoorLocationState outdoorLocationState;
                    switch (state) {
                        case 2:
                            outdoorLocationState = OutdoorLocationState.STARTED;
                            break;
                        case 3:
                            outdoorLocationState = OutdoorLocationState.NO_OUTDOOR_LOCATION;
                            break;
                        case 0:
                            outdoorLocationState = OutdoorLocationState.STOPPED;
                            break;
                        default:
                            // Any other status is reported as initializing.
                            outdoorLocationState = OutdoorLocationState.INITIALIZING;
                    }
                    if (listener != null) {
                        // A STOPPED status is not passed on directly. stop() itself reports
                        // STOPPED after tearing down, and it runs only when a listener is set.
                        if (outdoorLocationState == OutdoorLocationState.STOPPED) {
                            stop();
                        } else {
                            listener.onStateChanged(outdoorLocationState);
                        }
                    }
                    break;
            }
        }
    };


}
