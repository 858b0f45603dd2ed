/*
 * Drives the indoor and GPS location services under Robolectric and checks that each hands its
 * first position to a callback standing in for the map, tagged with its provider name. Both tests
 * read two lists that only the callback's onLocationUpdate fills. The indoor test starts
 * IndoorLocationService, waits for it to start the SDK's ZaltarenService, starts that too, then
 * feeds a Wi-Fi scan. The GPS test binds GpsLocationService by hand, gives the binder the callback
 * and simulates fixes. In both, permissions are granted and the callback is registered with the
 * navigation controller before any service starts.
 */
package com.meldetro.dizinav.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.config.AppConfig;
import app.navigation.LocationUtils;
import app.navigation.NavigationController;
import com.meldetro.dizinav.content.Heading;
import com.meldetro.dizinav.content.MapLocation;
import es.zaltaren.sdk.v1.ZaltarenService;
import floorplan.FloorPlanSet;
import testsupport.MainLooper;
import testsupport.Platform;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** The app's location services hand the positions they get to the map's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class LocationServicesTest {

    /**
     * JUnit builds a new instance of this class for each test method, so every test runs inside
     * its own copy of this rule.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept parallel to providers: entry i of one list and entry i of the other come from the same
     * onLocationUpdate call.
     */
    private final List<MapLocation> mapLocations = new ArrayList<>();
    private final List<String> providers = new ArrayList<>();

    /** What the map (MapFragment) registers with the navigation controller. */
    private final IndoorLocationService.ServiceCallback map = new IndoorLocationService.ServiceCallback() {
        // Only onLocationUpdate records anything; the other callbacks are empty, so the tests
        // observe deliveries and nothing else.
        @Override public void onOutsideVenue() { }
        @Override public void onStatusRefresh() { }
        @Override public void onLocationLost() { }
        @Override public void onLocationStateChanged(Heading heading, NavigationController.HeadingSource source) { }
        @Override public void onServiceStarted() { }
        @Override public void onLoadError(int msgId) { }
        @Override public void onReady() { }
        @Override public void onBuildingLoaded(FloorPlanSet buildingInfo) { }
        @Override public boolean isDeadzoneEnabled() { return false; }

        @Override
        public void onLocationUpdate(MapLocation mapLocation, boolean precise, String provider) {
            // Both adds happen together, which keeps the two lists the same length and aligned by
            // index.
            mapLocations.add(mapLocation);
            providers.add(provider);
        }
    };

    @Test
    public void indoorServiceDeliversSdkLocationsToTheMap() throws Exception {
        // Granted up front, before either service is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registered before the service starts, so no position delivered early can miss the map.
        AppConfig.getNavigationController().setLocationListener(map);
        ServiceController<IndoorLocationService> indoor = Platform.runStarted(IndoorLocationService.class,
                IndoorLocationService.createIntent(app));
        // The indoor service starts the SDK service through the shadow application, and possibly
        // only after queued work runs, so the main looper is run until the next started-service
        // intent names ZaltarenService. peek leaves that intent queued for the next step.
        assertTrue(MainLooper.runUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedService();
            return next != null && ZaltarenService.class.getName().equals(next.getComponent().getClassName());
        }));
        // getNextStartedService takes the very intent the indoor service sent, so the SDK service
        // starts exactly as the app asked.
        ServiceController<ZaltarenService> sdk = Platform.runStarted(ZaltarenService.class, shadowOf(app).getNextStartedService());

        // access points of the first floor, the one at (20,20) heard strongest
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                Platform.wifi("02:00:00:00:11:01", -50), Platform.wifi("02:00:00:00:11:02", -70), Platform.wifi("02:00:00:00:11:04", -70)));
        // The broadcast announces the scan results set above; the test then loops until the first
        // position reaches the callback.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(MainLooper.runUntil(() -> !mapLocations.isEmpty()));

        assertEquals("indoor", providers.get(0));
        // Floor 1 matches the first-floor access points in the scan.
        assertEquals(1, mapLocations.get(0).floor);
        // Both services are destroyed so that neither keeps running into a later test.
        indoor.destroy();
        sdk.destroy();
    }

    @Test
    public void gpsServiceDeliversFixesNearTheOutdoorPathsToTheMap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppConfig.getNavigationController().setLocationListener(map);
        // as the map binds it: the binder gets the map's callback and the service starts its updates
        ServiceController<GpsLocationService> gps = Robolectric.buildService(GpsLocationService.class).create();
        // onBind is called directly with the controller's intent instead of through a
        // ServiceConnection, and the result is cast to the service's LocalBinder.
        GpsLocationService.LocalBinder binder = (GpsLocationService.LocalBinder) gps.get().onBind(gps.getIntent());
        binder.setIndoorListener(map);
        // startUpdates must report success, or no fix will be delivered.
        assertTrue(binder.getService().startUpdates(app));

        // a fix every 3 s on the campus, a few metres north of the outdoor path along latitude 32.08
        for (int i = 0; i < 10 && mapLocations.isEmpty(); i++) {
            // Up to 10 fixes are sent, stopping once a location arrives. Each fix carries the
            // current wall-clock time and elapsed-realtime nanos so it is dated now.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(32.08002);
            fix.setLongitude(34.7880);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            // The sleep lets real time pass between fixes, while idleFor advances the main
            // looper's clock by 3 s and runs anything scheduled within that span.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertTrue(!mapLocations.isEmpty());
        assertEquals("gps", providers.get(0));
        // on the campus map, snapped onto the path
        Location onPath = new Location(LocationManager.GPS_PROVIDER);
        onPath.setLatitude(32.08);
        onPath.setLongitude(34.7880);
        // The expected point is resolved from a location exactly on the path at latitude 32.08, on
        // the configured GPS floor. The sent fix lies 0.00002° further north, about 2.2 m, so the
        // delivered position must match this snapped one within 0.5 on each axis.
        MapLocation expected = LocationUtils.resolveLocation(onPath, app, AppConfig.getConfig().getGpsFloor(), true);
        assertEquals(expected.floor, mapLocations.get(0).floor);
        assertEquals(expected.position.x, mapLocations.get(0).position.x, 0.5);
        assertEquals(expected.position.y, mapLocations.get(0).position.y, 0.5);
        gps.destroy();
    }
}
