/*
 * Holds the settings for a single location start: the delayed task whose timing state it resets,
 * the caller's listener, the request and a duration. The run method is synchronized on the task
 * instance. Its state changes go through the DelayedTask (startTime, handler, timeoutRunnable) and
 * its controller (listener, receiver, broadcastManager). On a successful start it schedules a
 * ControllerTimeoutTask 500 ms later and listens for "taskExecuted" broadcasts.
 */
package es.zaltaren.sdk.internal;

import android.content.IntentFilter;
import android.os.Handler;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.location.ZaltarenLocationService;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.ZaltarenService;

/**
 * Starts the location service with a listener that forwards to the caller's LocationListener. If
 * the controller or ZaltarenService is already running, the caller instead gets error 8000 through
 * the same forwarding path.
 */
public class LocationStartTask implements Runnable {
    public final DelayedTask locationService;
    public final LocationListener listener;
    public final LocationRequest request;
    public final long duration;

    public LocationStartTask(
            DelayedTask locationService,
            LocationListener listener,
            LocationRequest request,
            long duration
    ) {
        this.locationService = locationService;
        this.listener = listener;
        this.request = request;
        this.duration = duration;
    }

    @Override public synchronized void run() {
        // Forwards the internal callbacks to the caller's listener, mapping states to LocationStatus values
        LocationCallback loc = new LocationCallback() {
            @Override public void onLocationChanged(Location location) {
                // Forwards a Location rebuilt through its Builder rather than the received object.
                Location builder = new Location.Builder(location).build();
                listener.onLocationChanged(builder);
            }

            @Override public void onError(Error error) {
                // Clearing startTime marks the task as no longer started. Unlike the STOPPED case,
                // this neither takes the task lock nor removes the pending timeout.
                LocationStartTask.this.locationService.startTime = 0L;
                listener.onError(error);
            }

            @Override public void onStateChanged(OutdoorLocationState state) {
                // Cases are the ordinals of OutdoorLocationState
                switch (state.ordinal()) {
                    case 0:
                        listener.onStatusChanged(LocationStatus.STOPPED);
                        DelayedTask task = LocationStartTask.this.locationService;
                        // Clearing the start time and removing the timeout runnable under the task
                        // lock means a stopped service does not later trigger the timeout.
                        synchronized (task) {
                            task.startTime = 0L;
                            task.handler.removeCallbacks(task.timeoutRunnable);
                        }
                        break;
                    case 2:
                        listener.onStatusChanged(LocationStatus.STARTING);
                        break;
                    // Case order is not ordinal order: ordinal 1 maps to CALCULATING and 2 to
                    // STARTING.
                    case 1:
                        listener.onStatusChanged(LocationStatus.CALCULATING);
                        break;
                    case 3:
                        listener.onStatusChanged(LocationStatus.GLOBAL_LOCATION_NOT_FOUND);
                        break;
                    // Any other ordinal forwards nothing to the listener.
                    default:
                        return;
                }
            }
        };
        LocationServiceController
            scheduler = LocationStartTask.this.locationService.scheduler;
        // With a null context nothing starts, and the listener is never called.
        if (scheduler.context != null) {
            if (!scheduler.isServiceRunning() && !ServiceAliveKeeper.isServiceRunning(scheduler.context, ZaltarenService.class)) {
                scheduler.listener = new ForwardingListener(scheduler, loc);
                if (!scheduler.isServiceRunning()) {
                    ZaltarenLocationService.start(scheduler.context, request, scheduler.listener);
                }
                // The no-argument Handler binds to the current thread's Looper, so run must
                // execute on a thread that has one, otherwise Android throws.
                new Handler().postDelayed(new ControllerTimeoutTask(scheduler, duration), 500L);
                scheduler.broadcastManager.registerReceiver(scheduler.receiver, new IntentFilter("taskExecuted"));
            } else {
                // Going through loc.onError also resets startTime before the listener sees the
                // error.
                loc.onError(ErrorFactory3.createError(8000, "The Positioning Service is already running, please stop it first"));
            }
        }
    }
}
