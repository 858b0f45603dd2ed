/*
 * Passes every location callback straight to a delegate, and on a STOPPED state also stops
 * ZaltarenLocationService and unregisters the controller's broadcast receiver.
 */
package es.zaltaren.sdk.internal;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.zaltaren.sdk.location.ZaltarenLocationService;
import es.zaltaren.sdk.model.location.Location;

public class ForwardingListener implements LocationCallback {

    public final LocationCallback delegate;
    public final LocationServiceController sdkConfig;

    public ForwardingListener(LocationServiceController locationServiceController, LocationCallback locationCallback) {
        this.sdkConfig = locationServiceController;
        this.delegate = locationCallback;
    }

    @Override
    public void onLocationChanged(Location indoorLocation) {
        this.delegate.onLocationChanged(indoorLocation);
    }

    @Override
    public void onStateChanged(OutdoorLocationState state) {
        // The delegate hears STOPPED before teardown, so it runs while the service and receiver
        // are still in place.
        this.delegate.onStateChanged(state);
        if (state == OutdoorLocationState.STOPPED) {
            LocationServiceController locationServiceController = this.sdkConfig;
            ZaltarenLocationService.stop(locationServiceController.context);
            LocalBroadcastManager.getInstance(locationServiceController.context).unregisterReceiver(locationServiceController.receiver);
        }
    }

    @Override
    public void onError(es.zaltaren.sdk.error.Error error) {
        this.delegate.onError(error);
    }
}
