/*
 * Turns a synced building record into a running location service: onSuccess points a
 * NavigationRequest2 at the cached building model file and passes it, with the stored timeout,
 * interval, listener, request and single-update flag, to LocationRequestManager.startService,
 * while onFailure hands the error and listener to LocationRequestManager.handleBuildingError.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.utils.Handler;

public class LocationUpdateHandler implements Handler<SyncRecord> {
    public final LocationRequestManager owner;
    public final LocationRequest request;
    public final long timeout;
    public final long interval;
    public final LocationListener listener;
    public final LocalFileProvider cache;
    public final boolean singleUpdate;

    public LocationUpdateHandler(LocationRequestManager owner,
                                 LocalFileProvider cache,
                                 long timeout, long interval,
                                 LocationListener listener,
                                 LocationRequest request,
                                 boolean singleUpdate) {
        this.owner = owner;
        this.cache = cache;
        this.timeout = timeout;
        this.interval = interval;
        this.listener = listener;
        this.request = request;
        this.singleUpdate = singleUpdate;
    }

    @Override
    public void onSuccess(SyncRecord s) {
        // Locking on the handler keeps two successes on the same instance from starting services
        // at the same moment.
        synchronized (this) {
            String buildingPath = cache.getBuildingModelFile(s.identifier).getAbsolutePath();
            // The record's identifier both names the model file in the cache and identifies the
            // building in the request.
            NavigationRequest2 navRequest = new NavigationRequest2(buildingPath, new String[]{}, s.identifier, s, ProximityMode.NORMAL);
            LocationRequestManager.startService(owner, timeout, navRequest, interval, listener, request, singleUpdate);
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        LocationRequestManager.handleBuildingError(owner, error, listener);
    }
}
