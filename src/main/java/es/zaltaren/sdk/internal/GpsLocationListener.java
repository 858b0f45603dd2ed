/*
 * Registers itself with the platform LocationManager for GPS fixes and pushes each fix into the
 * shared PositioningState. Each fix is stored there as the current location and passed to every
 * registered listener. startLocationUpdates and stopLocationUpdates both post their platform calls
 * to the main looper through mainHandler, so registration and removal run on the main thread in
 * the order they were asked for. The requesting flag turns a second start, or a stop without a
 * start, into a no-op.
 */
package es.zaltaren.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Listener for the gps position updates.
 */
public final class GpsLocationListener implements LocationListener {

    public final LocationConfig config;
    public final LocationManager locationManager;
    /**
     * requestLocationUpdates is called from a task on this handler, so the main looper is the one
     * that delivers onLocationChanged callbacks.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * External controller for requests. Prevents double request/remove.
     */
    public Boolean requesting = false;

    public GpsLocationListener(Context context, LocationConfig config) {
        this.config = config;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocationUpdates() {
        if (requesting) return;
        // When pdrEnabled is false nothing is registered and requesting stays false, so a later
        // stop also returns early.
        if (LocationConfig.pdrEnabled) {
            requesting = true;
            mainHandler.post(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    // A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the
                    // GPS provider produces.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GpsLocationListener.this);
                }
            });
        }
    }

    public void stopLocationUpdates() {
        if (!requesting) return;

        if (locationManager != null) {
            // Posted to the same main-thread queue so it runs after any pending registration.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(GpsLocationListener.this);
                }
            });
        }

        // Cleared once removal is queued, so a later start registers again.
        requesting = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        location.toString();

        PositioningState positioningState = PositioningState.instance;
        // The write and the listener loop both happen under the singleton's monitor, so any other
        // block that locks the same instance sees them as one step.
        synchronized (positioningState) {
            positioningState.currentLocation = location;
            for (PositioningState.PositioningListener listener : positioningState.listeners) {
                listener.onLocationChanged(location);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
