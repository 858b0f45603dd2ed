package es.zaltaren.sdk.model.configuration;

import es.zaltaren.sdk.location.LocationRequest;

/**
 * The positioning configuration set on the dashboard, as the location request it gives.
 */
public class RemoteConfig {

    private final LocationRequest locationRequest;

    public RemoteConfig(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
    }

    public final LocationRequest getLocationRequest() {
        return locationRequest;
    }

    @Override
    public String toString() {
        return "RemoteConfig{locationRequest=" + locationRequest + '}';
    }
}
