/*
 * Pairs a location-parameters update with the listener that receives its outcome.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationParametersUpdate;
import es.zaltaren.sdk.location.LocationParametersUpdateListener;

public class LocationParametersHolder {
    public LocationParametersUpdate update;
    public LocationParametersUpdateListener listener;

    public LocationParametersHolder(LocationParametersUpdate update, LocationParametersUpdateListener listener) {
        this.update = update;
        this.listener = listener;
    }

    /**
     * The default pairs an update built with route id 0 with a listener that ignores both the
     * applied and the error callbacks, so callers never get a null listener.
     */
    public LocationParametersHolder() {
        LocationParametersUpdate location = new LocationParametersUpdate.Builder().routeId(0).build();
        this.update = location;
        this.listener = new LocationParametersUpdateListener() {
            @Override
            public void onApplied(LocationParametersUpdate update) {
                // Ignore
            }

            @Override
            public void onError(es.zaltaren.sdk.error.Error error) {
                // Ignore
            }

        };
    }
}
