/*
 * Forwards location fixes to SdkState.locationProvider on the main thread, tagging outdoor fixes
 * with the closest building and user speed, and indoor fixes with their own building id and the
 * caller's LocationContext.
 */
package es.zaltaren.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import es.zaltaren.sdk.model.location.Location;

public final class LocationDispatcher {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public long lastUpdateTime;

    public final void onLocationUpdate(Location location, String closestBuildingId, float userSpeed, LocationContext itemFinder) {
        if (location.isOutdoor()) {
            // Outdoor fixes must be strictly newer than the last one posted: times 1000 then 1000
            // post only the first, and a later 900 is dropped. Indoor fixes skip this check and
            // are always posted.
            if (location.getTime() > this.lastUpdateTime) {
                this.lastUpdateTime = location.getTime();
                this.mainHandler.post(() -> dispatchOutdoorLocation(location, closestBuildingId, userSpeed));
                return;
            }
            return;
        }
        this.mainHandler.post(() -> dispatchIndoorLocation(location, itemFinder));
    }

    public static final void dispatchOutdoorLocation(Location location, String closestBuildingId, float userSpeed) {
        LocationProvider locationProvider = SdkState.locationProvider;
        synchronized (locationProvider) {
            Float speed = userSpeed;
            locationProvider.dispatch(new LocationHolder(location, closestBuildingId, speed), new LocationContext(location));
        }
    }

    public static final void dispatchIndoorLocation(Location location, LocationContext itemFinder) {
        LocationProvider locationProvider = SdkState.locationProvider;
        synchronized (locationProvider) {
            // Indoor holders carry no speed.
            locationProvider.dispatch(new LocationHolder(location, location.getBuildingIdentifier(), null), itemFinder);
        }
    }
}
