package es.zaltaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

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

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.ZaltarenService;
import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** A location request for the stand-in's building 1001 turns the Wi-Fi scans a device hears into locations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class LocationUpdatesTest {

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

    private static ScanResult scan(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "hospital";
        result.level = level;
        result.frequency = 2412;
        result.timestamp = System.currentTimeMillis() * 1000;
        return result;
    }

    @Test
    public void scansOnTheFirstFloorGiveLocationsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ZaltarenSdk.location = null;
        ZaltarenSdk.init(app);
        ZaltarenSdk.configuration().setUseRemoteConfig(true);
        ZaltarenSdk.configuration().setDashboardURL(server.url());

        ZaltarenSdk.locationManager().requestLocationUpdates(
                new LocationRequest.Builder().buildingIdentifier("1001").useBle(false).build(), listener);
        assertTrue(String.valueOf(events), MainLooper.runUntil(() -> shadowOf(app).peekNextStartedService() != null));
        Intent started = shadowOf(app).getNextStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        running.process = app.getPackageName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        ServiceController<ZaltarenService> service = Robolectric.buildService(ZaltarenService.class, started).create().startCommand(0, 1);

        // three access points of level 1 at (20,20), (60,20), (20,60): the strongest one pulls the place to it
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("02:00:00:00:11:01", -50), scan("02:00:00:00:11:02", -70), scan("02:00:00:00:11:04", -70)));
        assertTrue(String.valueOf(events), MainLooper.runUntil(() -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return !locations.isEmpty();
        }));

        Location location = locations.get(0);
        assertEquals("1001", location.getBuildingIdentifier());
        assertEquals("1", location.getFloorIdentifier());
        assertTrue(location.isIndoor());
        // the signal-weighted centre: -50 dBm weighs ten times as much as -70 dBm
        assertEquals(23.33, location.getCartesianCoordinate().getX(), 0.1);
        assertEquals(23.33, location.getCartesianCoordinate().getY(), 0.1);
        ZaltarenSdk.locationManager().removeUpdates(listener);
        service.destroy();
    }
}
