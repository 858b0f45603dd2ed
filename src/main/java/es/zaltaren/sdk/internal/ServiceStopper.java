package es.zaltaren.sdk.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stops a service, deferring the stop while the service is busy.
 * <p>
 * When requesting the service to stop, we have two options:
 * - If the service is not busy, we can directly call {@link Context#stopService(Intent)}.
 * - If the service is busy, we record a stop request that is honoured in {@link #release(Service)}.
 * The service must call this method and is stopped there if a stop was requested.
 */
public final class ServiceStopper {

    public final Class<? extends Service> serviceClass;

    /**
     * While busy is true, stopService only records a request; release() clears both flags before
     * acting on it.
     */
    public boolean busy;
    public boolean stopRequested;

    /**
     * @param serviceClass The class used to request the service to stop.
     */
    public ServiceStopper(Class<? extends Service> serviceClass) {
        Intrinsics.checkNotNull(serviceClass, "serviceClass");
        this.serviceClass = serviceClass;
    }

    /**
     * Attempts to stop the service.
     * <p>
     * If the service is busy, a stop request is recorded and the service will be stopped as soon as
     * it is released.
     * <p>
     * Otherwise, the service will be stopped immediately by directly calling
     * {@link Context#stopService(Intent)} using the given parameter.
     */
    public synchronized void stopService(Context context) {
        Intrinsics.checkNotNull(context, "context");
        // A stop asked for while busy is deferred to release(), which stops through the service's
        // own stopSelf instead of the Context.
        if (busy) {
            stopRequested = true;
        } else {
            Intent intent = new Intent(context, serviceClass);
            context.stopService(intent);
        }
    }

    /**
     * Marks the service as no longer busy and stops it if a stop was requested meanwhile.
     *
     * @return {@code true} if a stop had been requested and the service was told to stop itself.
     */
    public synchronized boolean release(Service service) {
        Intrinsics.checkNotNull(service, "service");
        // Cleared before the request check, so a later stopService call stops the service
        // directly.
        busy = false;
        if (stopRequested) {
            // Reset first so one request triggers one stopSelf; a second release() returns false.
            stopRequested = false;
            service.stopSelf();
            return true;
        }
        return false;
    }
}
