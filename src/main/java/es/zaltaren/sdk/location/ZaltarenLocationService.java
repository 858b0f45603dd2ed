/*
 * Runs one locator inside an Android started service and passes its callbacks to the rest of the
 * app as in-process broadcasts. start puts the request into the intent. onStartCommand reads it
 * back, stops any locator already running and starts a new one with broadcaster as its callback,
 * so each start replaces the previous run. Receivers register for ACTION_TASK_EXECUTED and branch
 * on the integer command extra. onDestroy stops the locator and always sends a final STOPPED
 * state, which also happens after a failed start because that path calls stopSelf.
 */
package es.zaltaren.sdk.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import es.zaltaren.sdk.internal.IndoorOutdoorLocator;
import es.zaltaren.sdk.internal.LocationCallback;
import es.zaltaren.sdk.internal.OutdoorLocationState;
import es.zaltaren.sdk.model.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Runs the indoor/outdoor locator for a global location request and broadcasts what it reports as
 * "taskExecuted" intents: command 1 with a status (the state's ordinal), 2 with a location, 3 with
 * an error.
 */
public class ZaltarenLocationService extends Service {
    public static final String EXTRA_REQUEST = "es.zaltaren.sdk.location.EXTRA_REQUEST";
    public static final String ACTION_TASK_EXECUTED = "taskExecuted";

    /**
     * Non-null only while a run is active. It is replaced on every start and cleared in onDestroy.
     */
    public IndoorOutdoorLocator locator;

    public static void start(Context context, LocationRequest request, LocationCallback listener) {
        Intent intent = new Intent(context, ZaltarenLocationService.class);
        // The request goes in as a Parcelable extra under EXTRA_REQUEST, the key that
        // onStartCommand reads.
        intent.putExtra(EXTRA_REQUEST, request);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ZaltarenLocationService.class));
    }

    public final LocationCallback broadcaster = new LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            send(new Intent(ACTION_TASK_EXECUTED).putExtra("command", 2).putExtra("location", location));
        }

        @Override
        public void onStateChanged(OutdoorLocationState state) {
            // Only the ordinal is sent, so receivers map it back through the declaration order of
            // OutdoorLocationState. Reordering those constants changes what receivers decode.
            send(new Intent(ACTION_TASK_EXECUTED).putExtra("command", 1).putExtra("status", state.ordinal()));
        }

        @Override
        public void onError(es.zaltaren.sdk.error.Error error) {
            send(new Intent(ACTION_TASK_EXECUTED).putExtra("command", 3).putExtra("error", error));
        }
    };

    public void send(Intent intent) {
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or a missing request ends the service at once rather than running
        // without a request.
        LocationRequest request = intent == null ? null : (LocationRequest) intent.getParcelableExtra(EXTRA_REQUEST);
        if (request == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Stopping the previous locator first keeps only one run active when start is called
        // again.
        if (locator != null) {
            locator.stop();
        }
        locator = new IndoorOutdoorLocator();
        try {
            locator.start(getApplicationContext(), broadcaster, request, request.getInterval());
        } catch (Exception e) {
            broadcaster.onError(es.zaltaren.sdk.internal.ErrorFactory.exceptionError(e));
            stopSelf();
        }
        // With START_NOT_STICKY, the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locator != null) {
            locator.stop();
            locator = null;
        }
        // Sent even when no locator ran, so receivers always see STOPPED on shutdown.
        broadcaster.onStateChanged(OutdoorLocationState.STOPPED);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start and
        // stop.
        return null;
    }
}
