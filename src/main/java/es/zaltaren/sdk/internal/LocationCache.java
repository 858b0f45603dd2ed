package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;
import es.zaltaren.sdk.model.location.Location;

/**
 * In memory cache for the last location.
 */
public final class LocationCache {
    public FlagHolder settings = new FlagHolder();

    /**
     * Gets a cached location if present and not older than 30 seconds.
     * @return a valid location, or {@code null} if location is already expired or not present.
     */
    public final Location getLastLocation() {
        // When disabled, even a fresh cached location is hidden.
        if (!settings.flag) {
            return null;
        }
        Location loc = LastLocationHolder.lastLocation;
        // Strictly older than 30000 ms counts as expired. A fix 31 s old is dropped; one exactly
        // 30 s old is kept.
        boolean expired = loc == null || (System.currentTimeMillis() - loc.getTime() > 30000);
        if (expired) {
            return null;
        }
        Intrinsics.stringPlus("cachedLocation: ", loc);
        return loc;
    }

    /**
     * The cached location is offered only to requests that allow the locations cache.
     */
    public final void setCacheSettings(es.zaltaren.sdk.location.LocationRequest request) {
        settings.flag = request.useLocationsCache();
    }
}
