package es.zaltaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.location.OutdoorLocationOptions;
import es.zaltaren.sdk.location.ZaltarenLocationService;
import es.zaltaren.sdk.model.location.Location;
import testsupport.MainLooper;
import testsupport.Platform;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** A location request without a building gives GPS locations outdoors and indoor ones once the device is at building 1001. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class IndoorOutdoorTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final List<Location> locations = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locations.add(location);
        }

        @Override
        public void onStatusChanged(LocationStatus status) {
            events.add(status);
        }

        @Override
        public void onError(Error error) {
            events.add(error);
        }
    };

    private static android.location.Location fix(double lat, double lng) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A Wi-Fi scan as a device reports it: fresh results from two of the building's access points, then the broadcast. */
    private static void scan(Application app) {
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(
                Arrays.asList(Platform.wifi("02:00:00:00:11:01", -50), Platform.wifi("02:00:00:00:11:02", -60)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /** A GPS fix as the platform's GPS provider and the fused provider of Play services (absent here) hand it on. */
    private static void gps(Application app, ZaltarenLocationService service, android.location.Location fix) {
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        service.locator.outdoorLocator.onLocationChanged(fix);
    }

    /** Starts the SDK and asks for locations without a building; the location service runs as the SDK starts it. */
    private ServiceController<ZaltarenLocationService> request(Application app, LocationRequest request) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ZaltarenSdk.init(app);
        // the organization's remote configuration names building 1001: without it the SDK finds the building itself
        ZaltarenSdk.configuration().setUseRemoteConfig(false);
        ZaltarenSdk.configuration().setDashboardURL(server.url());

        ZaltarenSdk.locationManager().requestLocationUpdates(request, listener);
        assertTrue(String.valueOf(events), MainLooper.runUntil(() -> shadowOf(app).peekNextStartedService() != null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZaltarenLocationService.class.getName(), started.getComponent().getClassName());
        return Platform.runStarted(ZaltarenLocationService.class, started);
    }

    /** After outdoor locations, fresh GPS fixes here turn the latest location indoor, in building 1001; then the updates stop. */
    private void turnsIndoorIn1001(Application app, ServiceController<ZaltarenLocationService> service,
                                   double lat, double lng) throws InterruptedException {
        assertTrue(events + " " + locations, MainLooper.runUntil(() -> {
            gps(app, service.get(), fix(lat, lng));
            return locations.get(locations.size() - 1).isIndoor();
        }));
        assertEquals("1001", locations.get(locations.size() - 1).getBuildingIdentifier());
        ZaltarenSdk.locationManager().removeUpdates(listener);
        service.destroy();
    }

    @Test
    public void gpsOutdoorsThenIndoorAtTheBuilding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ZaltarenLocationService> service = request(app, new LocationRequest.Builder().useBle(false).build());

        // two kilometres north of the building: outdoor locations where GPS puts the device
        assertTrue(String.valueOf(events), MainLooper.runUntil(() -> {
            gps(app, service.get(), fix(32.1, 34.789));
            return !locations.isEmpty();
        }));
        Location outdoor = locations.get(0);
        assertFalse(outdoor.isIndoor());
        assertEquals(32.1, outdoor.getCoordinate().getLatitude(), 1e-6);

        // at the building's centre: indoor locations in building 1001
        turnsIndoorIn1001(app, service, 32.08, 34.789);
    }

    @Test
    public void updatesRemovedWhileARestartWaitsStartNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ZaltarenLocationService> service = request(app, new LocationRequest.Builder().useBle(false).build());
        int asked = events.size();
        // another request stops the first and starts positioning again half a second later
        ZaltarenSdk.locationManager().requestLocationUpdates(new LocationRequest.Builder().useBle(false).useGps(true).build(), listener);
        assertTrue(MainLooper.runUntil(() -> events.subList(asked, events.size()).contains(LocationStatus.STOPPED)));
        ZaltarenSdk.locationManager().removeUpdates(listener);
        service.destroy();
        int removed = events.size();
        assertFalse(MainLooper.runUntil(() -> events.size() > removed || shadowOf(app).peekNextStartedService() != null));
    }

    @Test
    public void aFixInsideTheBuildingsGeofenceSwitchesToIndoor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ZaltarenLocationService> service = request(app, new LocationRequest.Builder().useBle(false).useGps(true)
                .outdoorLocationOptions(new OutdoorLocationOptions.Builder().useGeofencesInBuildingSelector(true)
                        .buildingDetector(OutdoorLocationOptions.BuildingDetector.WIFI).build()).build());

        // no access point heard: north of the geofence "ground" outdoor, within its corners indoor in building 1001
        assertTrue(String.valueOf(events), MainLooper.runUntil(() -> {
            gps(app, service.get(), fix(32.081, 34.789));
            return !locations.isEmpty();
        }));
        assertFalse(locations.get(0).isIndoor());
        turnsIndoorIn1001(app, service, 32.0798, 34.7886);
    }

    @Test
    public void theBuildingsAccessPointsSwitchToIndoor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ZaltarenLocationService> service = request(app, new LocationRequest.Builder().useBle(false)
                .outdoorLocationOptions(new OutdoorLocationOptions.Builder().buildingDetector(OutdoorLocationOptions.BuildingDetector.WIFI).build())
                .build());

        // GPS two kilometres away, but the device hears two access points of the building's model
        assertTrue(events + " " + locations, MainLooper.runUntil(() -> {
            gps(app, service.get(), fix(32.1, 34.789));
            scan(app);
            return !locations.isEmpty() && locations.get(locations.size() - 1).isIndoor();
        }));
        assertEquals("1001", locations.get(locations.size() - 1).getBuildingIdentifier());
        ZaltarenSdk.locationManager().removeUpdates(listener);
        service.destroy();
    }
}
