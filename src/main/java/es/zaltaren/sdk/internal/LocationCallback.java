package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Location;

/**
 * What the indoor/outdoor locator reports: locations, its state and errors.
 */
public interface LocationCallback {
    void onLocationChanged(Location location);

    void onStateChanged(OutdoorLocationState state);

    void onError(es.zaltaren.sdk.error.Error error);
}
