/*
 * Turns fused location results into outdoor-location responses and passes them to a message
 * sender.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import es.zaltaren.sdk.v1.messages.Responses;

import java.util.Objects;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

public class LocationForwarder {
    public static final int DEFAULT_PRIORITY = 0;

    public final FusedLocationProviderClient client;
    public final LocationCallback callback = new LocationListener2();
    public final LogUploader responder;

    public LocationForwarder(FusedLocationProviderClient client, LogUploader responder) {
        this.responder = responder;
        this.client = client;
    }

    /**
     * An inner class, so each callback reaches the enclosing forwarder's responder.
     */
    public class LocationListener2 extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult result) {
            // Only the most recent location in a batch is forwarded; earlier fixes in the same
            // result are dropped.
            final Location location = result.getLastLocation();
            Objects.toString(location);
            // Latitude and longitude are narrowed from double to float, which keeps about seven
            // significant digits: 40.4167754 is sent as about 40.416775. The timestamp comes from
            // the fix itself, not from the time of sending.
            final Responses.Response response = Responses.Response.newBuilder()
                    .setTimestamp(location.getTime())
                    .setOutdoorLocation(Responses.OutdoorLocation.newBuilder()
                            .setLatitude((float) location.getLatitude())
                            .setLongitude((float) location.getLongitude())
                            .setAccuracy(location.getAccuracy())
                            .setBearing(location.getBearing())
                            .build())
                    .build();
            ((MessageSender) responder).sendResponse(response);
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            Objects.toString(locationAvailability);
        }

    }
}
