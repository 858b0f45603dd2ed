/*
 * Tracks indoor positioning through a LocationState that the inner locationListener updates from
 * incoming events. A location sets RUNNING and clears the outside counter, a USER_NOT_IN_BUILDING
 * status increments it, and error code 8003 switches to BUILDING_WITH_NO_CALIBRATIONS instead of
 * reaching the callback. While positioning is running, a PREPARING_POSITIONING_MODEL status
 * requests building info for buildingId with cache-first options through a BuildingInfoHandler
 * bound to this controller. reset stops the shared position store and detaches the callback.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.location.Location;

// Keeps the state of the location updates and forwards them to the current callback
public final class LocationController {

    public final static int UNSET = 0;
    public boolean running;

    public LocationCallback listener;

    public long startTime = 0;
    public String buildingId = "";

    public LocationState state = LocationState.STOPPED;
    public int outsideCount = 0;

    public boolean forwardLocations;
    public boolean centerPositionDuringTransition;
    public boolean lastLocationIndoor;
    public int locationCount;

    public Location lastLocation;

    /**
     * Reads under the store's lock whether indoor positioning has been started.
     */
    public boolean hasCalibrations() {
        LocationRequestManager store = SdkState.positionStore;
        synchronized (store) {
            return store.startTimeMillis > 0L;
        }
    }

    /**
     * Stops the shared position store first, then clears listener so later events are no longer
     * forwarded, and returns the state to STOPPED with the outside count at zero.
     */
    public synchronized void reset() {
        SdkState.positionStore.stop();

        listener = null;
        state = LocationState.STOPPED;
        outsideCount = 0;
    }

    /**
     * Indoor positioning counts as running from its start until a stop or a failure to start.
     */
    public boolean isRunning() {
        // STOPPED and BUILDING_WITH_NO_CALIBRATIONS count as not running.
        return state == LocationState.STARTING || state == LocationState.RUNNING
            || state == LocationState.USER_NOT_IN_BUILDING;
    }

    /**
     * Indoor positioning should stop once the user has been reported outside its building ten
     * times in a row.
     */
    public boolean shouldStopIndoor() {
        // The count returns to 0 on every delivered location, so nine outside reports followed by
        // a location start the count over.
        return outsideCount >= 10;
    }

    public enum LocationState {
        STARTING,
        RUNNING,
        STOPPED,
        USER_NOT_IN_BUILDING,
        BUILDING_WITH_NO_CALIBRATIONS,
    }

    public final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location l) {
            lastLocation = l;
            state = LocationState.RUNNING;
            outsideCount = 0;

            // lastLocation and the state are updated even when forwarding is off or no callback is
            // set.
            if (listener != null && forwardLocations) {
                listener.onLocationChanged(l);
            }
        }

        @Override
        public void onStatusChanged(LocationStatus status) {
            switch (status) {
                case PREPARING_POSITIONING_MODEL:
                    // In STOPPED or BUILDING_WITH_NO_CALIBRATIONS this status triggers no
                    // building-info fetch.
                    if (isRunning()) {
                        NetworkOptions options =
                            new NetworkOptionsImpl.Builder()
                                .setPreloadImages(Boolean.FALSE)
                                .setCacheStrategy(NetworkOptions.CacheStrategy.CACHE_FIRST)
                                .build();
                        NetworkOptionsData networkOptions = new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(options);
                        BuildingInfoHandler callback = new BuildingInfoHandler(LocationController.this);
                        SdkState.apiClient.fetchBuildingInfoCallback(buildingId, networkOptions, callback);
                    }
                    break;
                case USER_NOT_IN_BUILDING:
                    outsideCount++;
                    state = LocationState.USER_NOT_IN_BUILDING;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Error error) {
            // Code 8003 is absorbed into the state and never forwarded; any other error is dropped
            // when no callback is set.
            if (error.getCode() == 8003) {
                state = LocationState.BUILDING_WITH_NO_CALIBRATIONS;
            } else if (listener != null) {
                listener.onError(error);
            }
        }
    };
}
