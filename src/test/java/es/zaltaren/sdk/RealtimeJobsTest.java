/*
 * Uploads one device's position straight to the server's realtime endpoint over HTTP. It then
 * reads it back through the SDK's realtime manager. The building passed to the realtime request
 * comes from the SDK's own building fetch. Polling runs until removeRealTimeUpdates, and isRunning
 * tracks that on and off.
 */
package es.zaltaren.sdk;

import static es.zaltaren.sdk.SdkCaller.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.realtime.RealTimeData;
import es.zaltaren.sdk.realtime.RealTimeListener;
import es.zaltaren.sdk.realtime.RealTimeRequest;
import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** Realtime: the positions another device uploaded reach the caller's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class RealtimeJobsTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void start() {
        // Every test here needs the SDK started against the server rule before any manager is
        // used.
        SdkCaller.start();
    }

    @Test
    public void realtimeUpdatesBringAnotherDevicesPosition() throws Exception {
        // A one-feature GeoJSON collection. Its id becomes the location's device id and floor_id
        // its floor identifier, as asserted below.
        String upload = "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"id\":\"other-device\","
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[32.08,34.789]},\"properties\":{\"building_id\":\"1001\","
                + "\"floor_id\":\"1\",\"time\":\"2024-01-01T10:00:00.000+0000\",\"yaw\":0.5,\"local_coordinates\":[80,40]}}]}";
        // try-with-resources closes the response body once the status is checked.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/api/v1/realtime/positions")
                .header("Authorization", Credentials.basic("souraski-app", "souraski-key"))
                .post(RequestBody.create(upload, MediaType.get("application/json"))).build()).execute()) {
            // A 200 reply confirms the position was accepted before the SDK is asked for it.
            assertEquals(200, r.code());
        }
        // The explicit handler type fixes fetch's type parameter to a collection of buildings. The
        // first building is used, and an empty collection throws NoSuchElementException.
        Building building = fetch((es.zaltaren.sdk.utils.Handler<java.util.Collection<Building>> h)
                -> ZaltarenSdk.communicationManager().fetchBuildings(h)).iterator().next();

        AtomicReference<RealTimeData> data = new AtomicReference<>();
        // The poll time is 1000, well within what the MainLooper.runUntil wait below allows.
        ZaltarenSdk.realtimeManager().requestRealTimeUpdates(new RealTimeRequest.Builder().building(building).pollTime(1000).build(),
                new RealTimeListener() {
                    @Override
                    public void onUserLocations(RealTimeData d) {
                        data.set(d);
                    }

                    @Override
                    public void onError(Error error) {
                        // An error in the callback becomes an AssertionError carrying its text.
                        throw new AssertionError(String.valueOf(error));
                    }
                });
        // The manager reports running right after the request, before any data arrives.
        assertTrue(ZaltarenSdk.realtimeManager().isRunning());
        assertTrue(MainLooper.runUntil(() -> data.get() != null));
        Location other = data.get().getLocations().get(0);
        assertEquals("other-device", other.getDeviceId());
        assertEquals("1", other.getFloorIdentifier());
        ZaltarenSdk.realtimeManager().removeRealTimeUpdates();
        // After removal the manager no longer reports running.
        assertTrue(!ZaltarenSdk.realtimeManager().isRunning());
    }
}
