package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationRequest;

/**
 * Convenience abstract class for listeners of RealtimeUpdateInterval
 */
public abstract class RealtimeUpdateIntervalListener implements ConnectivityReceiver2.ConnectivityListener {
    /**
     * Subclasses must implement this to receive the new RealtimeUpdateInterval.
     */
    public abstract void onUpdateIntervalChanged(LocationRequest.RealtimeUpdateInterval interval);
}
