/*
 * Drives location requests for building 1001 end to end. The server rule answers the SDK.
 * request() starts the SDK, asks for updates and runs the location service it starts. Each test
 * then feeds Wi-Fi scan results, BLE scan results or sensor events through Robolectric's shadows.
 * MainLooper.runUntil then waits for what reaches the shared listener. The listener appends
 * locations to one list and statuses and errors, in arrival order, to another; the assertions read
 * both lists from their ends or from a saved size.
 */
package es.zaltaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.location.BeaconFilter;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.ZaltarenService;
import testsupport.MainLooper;
import testsupport.Platform;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** A location request for the stand-in's building 1001 turns the Wi-Fi scans a device hears into locations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class LocationUpdatesTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * These fields are set per test instance, so each test gets fresh lists and the running
     * application's Wi-Fi and sensor managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final List<Location> locations = new ArrayList<>();
    /**
     * Statuses and errors share one list, so their relative order is kept for checks such as
     * STOPPED being the last event.
     */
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

    /** The app's start of positioning: SDK init with the manifest's credentials, the request, and the service it starts. */
    private ServiceController<ZaltarenService> request(LocationRequest request) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SdkCaller.start();
        ZaltarenSdk.locationManager().requestLocationUpdates(request, listener);
        // The request has to start a service before anything else can happen. The event list goes
        // into the failure message to show why none started.
        assertTrue(String.valueOf(events), MainLooper.runUntil(() -> shadowOf(app).peekNextStartedService() != null));
        // the platform's part: the started service is created and reported running
        return Platform.runStarted(ZaltarenService.class, shadowOf(app).getNextStartedService());
    }

    @Test
    public void updatesRemovedWhileARestartWaitsStartNothing() throws Exception {
        ServiceController<ZaltarenService> service = request(new LocationRequest.Builder().buildingIdentifier("1001").useBle(false).build());
        // Only events after this point count, so a STARTING from the first request cannot satisfy
        // the check below.
        int asked = events.size();
        // another request restarts positioning half a second later
        ZaltarenSdk.locationManager().requestLocationUpdates(
                new LocationRequest.Builder().buildingIdentifier("1001").useBle(false).useGps(false).build(), listener);
        // STARTING here shows the second request's restart is under way when the updates are
        // removed.
        assertTrue(MainLooper.runUntil(() -> events.subList(asked, events.size()).contains(LocationStatus.STARTING)));
        ZaltarenSdk.locationManager().removeUpdates(listener);
        service.destroy();
        // runUntil returning false means no further service start showed up while it waited, so
        // removing the updates also cancelled the pending restart.
        assertFalse(MainLooper.runUntil(() -> shadowOf(app).peekNextStartedService() != null));
    }

    /** A Wi-Fi scan completes with these results. */
    private void hear(ScanResult... results) {
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        // Setting the results alone does nothing; the broadcast is what announces a finished scan.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /** Three access points of level 1 at (20,20), (60,20), (20,60), the first one heard strongest. */
    private void hearFirstFloorCorner() {
        // In the weighted centre, x = (10·20 + 1·60 + 1·20) / 12 = 280 / 12 ≈ 23.33, and y comes
        // out the same by symmetry.
        hear(Platform.wifi("02:00:00:00:11:01", -50), Platform.wifi("02:00:00:00:11:02", -70), Platform.wifi("02:00:00:00:11:04", -70));
    }

    @Test
    public void scansOnTheFirstFloorGiveLocationsThere() throws Exception {
        ServiceController<ZaltarenService> service = request(
                new LocationRequest.Builder().buildingIdentifier("1001").useBle(false).build());
        hearFirstFloorCorner();
        assertTrue(String.valueOf(events), MainLooper.runUntil(() -> !locations.isEmpty()));

        Location location = locations.get(0);
        assertEquals("1001", location.getBuildingIdentifier());
        assertEquals("1", location.getFloorIdentifier());
        assertTrue(location.isIndoor());
        // the signal-weighted centre: -50 dBm weighs ten times as much as -70 dBm
        assertEquals(23.33, location.getCartesianCoordinate().getX(), 0.1);
        assertEquals(23.33, location.getCartesianCoordinate().getY(), 0.1);

        // once the old readings age out, the floor whose access points are heard strongest wins
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        hear(Platform.wifi("02:00:00:00:10:05", -55), Platform.wifi("02:00:00:00:11:03", -80));
        // Only the last location is checked, since locations from the older readings can come
        // first.
        assertTrue(MainLooper.runUntil(() -> "0".equals(locations.get(locations.size() - 1).getFloorIdentifier())));
        assertEquals(60, locations.get(locations.size() - 1).getCartesianCoordinate().getX(), 0.1);
        // access points the model does not place: the user is not in the building
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        hear(Platform.wifi("02:00:00:00:99:99", -50));
        // An unplaced access point gives no location, only this status.
        assertTrue(MainLooper.runUntil(() -> events.contains(LocationStatus.USER_NOT_IN_BUILDING)));
        ZaltarenSdk.locationManager().removeUpdates(listener);
        // Removing updates must emit STOPPED as the final event.
        assertEquals(LocationStatus.STOPPED, events.get(events.size() - 1));
        service.destroy();
    }

    /** An iBeacon advertisement of the hospital's beacons, as the radio receives it. */
    private static android.bluetooth.le.ScanResult beacon(String address, int major, int minor, int rssi) {
        // The UUID's 16 bytes go in most significant byte first. Major and minor take two bytes
        // each, high byte first.
        byte[] ad = new byte[30];
        ad[0] = 2; ad[1] = 0x01; ad[2] = 0x06;
        ad[3] = 26; ad[4] = (byte) 0xFF; ad[5] = 0x4C; ad[6] = 0x00; ad[7] = 0x02; ad[8] = 0x15;
        UUID uuid = UUID.fromString(HOSPITAL_BEACONS);
        for (int i = 0; i < 8; i++) {
            ad[9 + i] = (byte) (uuid.getMostSignificantBits() >>> (56 - 8 * i));
            ad[17 + i] = (byte) (uuid.getLeastSignificantBits() >>> (56 - 8 * i));
        }
        ad[25] = (byte) (major >> 8); ad[26] = (byte) major; ad[27] = (byte) (minor >> 8); ad[28] = (byte) minor;
        ad[29] = (byte) -59;
        // ScanRecord.parseFromBytes is not public, so it is reached by reflection to get a record
        // the BLE code parses like a real one.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, ad));
        return new android.bluetooth.le.ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                record, rssi, SystemClock.elapsedRealtimeNanos());
    }

    private static final String HOSPITAL_BEACONS = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    @Test
    public void beaconsOnTheGroundFloorGiveLocationsThere() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // BLE scanning needs both the granted permissions and an enabled adapter before the
        // request is made.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<ZaltarenService> service = request(new LocationRequest.Builder().buildingIdentifier("1001")
                .useWifi(false).useBle(true)
                .addBeaconFilters(Arrays.asList(new BeaconFilter.Builder().uuid(HOSPITAL_BEACONS).build())).build());
        // beacons 1.1 at (10,40) and 1.2 at (60,40), the first heard ten times as strongly
        for (int i = 0; i < 20 && locations.isEmpty(); i++) {
            shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(beacon("00:11:22:33:44:01", 1, 1, -60));
            shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(beacon("00:11:22:33:44:02", 1, 2, -80));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the end of a scan cycle
            // Real time passes between advancing the looper and running it again, so the scan
            // results are not only left on the looper's clock.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(events), !locations.isEmpty());
        Location location = locations.get(0);
        assertEquals("0", location.getFloorIdentifier());
        assertEquals(14.55, location.getCartesianCoordinate().getX(), 0.1);
        assertEquals(40, location.getCartesianCoordinate().getY(), 0.1);
        ZaltarenSdk.locationManager().removeUpdates(listener);
        service.destroy();
    }

    /**
     * Each event is stamped half a second after the previous one, so the timestamps strictly
     * increase. Rates integrate over a known 0.5 s.
     */
    private long sensorTime;

    private void sense(Sensor sensor, float... values) {
        sensorTime += 500_000_000L;
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(sensorTime).build());
    }

    /** An accelerometer peak above 11 m/s², at least 300 ms after the last one. */
    private Location step(Sensor accelerometer) throws Exception {
        int before = locations.size();
        // The 350 ms wait keeps consecutive peaks past the 300 ms minimum.
        Thread.sleep(350);
        sense(accelerometer, 0, 0, 12);
        sense(accelerometer, 0, 0, 9.8f);
        MainLooper.runUntil(() -> locations.size() > before);
        // The result is null if no location was ever produced. Otherwise it is the latest
        // location, even when the wait timed out.
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    @Test
    public void deadReckoningMovesTheWifiPlaceOneStepLengthPerStepAlongTheHeading() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
        ServiceController<ZaltarenService> service = request(new LocationRequest.Builder()
                .buildingIdentifier("1001").useBle(false).useDeadReckoning(true).build());
        // A resting reading before any step gives the pedometer a baseline. A peak of 12 then
        // counts against it.
        sense(accelerometer, 0, 0, 9.8f);
        hearFirstFloorCorner();
        // with dead reckoning the Wi-Fi place only moves the pedometer's origin: locations come with steps
        for (int i = 0; i < 20 && locations.isEmpty(); i++) {
            step(accelerometer);
        }
        assertTrue(String.valueOf(events), !locations.isEmpty());
        assertEquals("1", locations.get(0).getFloorIdentifier());
        // The first location stays within 1 m of the Wi-Fi centre, since the steps that produced
        // it only move the origin a little.
        assertTrue(locations.get(0).getCartesianCoordinate().distanceTo(new CartesianCoordinate(23.33, 23.33)) < 1);
        // no new scans: the server leaves the origin where the steps took it
        shadowOf(wifi).setScanResults(new ArrayList<>());
        Thread.sleep(1500);

        CartesianCoordinate a = step(accelerometer).getCartesianCoordinate();
        CartesianCoordinate b = step(accelerometer).getCartesianCoordinate();
        sense(gyroscope, 0, 0, 0);
        // Two samples 0.5 s apart, at π rad/s, give π/2, a quarter turn.
        sense(gyroscope, 0, 0, (float) Math.PI); // half a second turning: a quarter turn
        Location turned = step(accelerometer);
        CartesianCoordinate c = turned.getCartesianCoordinate();
        assertEquals(0.7, a.distanceTo(b), 0.01);
        assertEquals(0.7, b.distanceTo(c), 0.01);
        // The dot product of the steps before and after the turn is zero, so the heading changed
        // by a right angle. The two 0.7 m checks above show each step moves one step length.
        double along = (b.getX() - a.getX()) * (c.getX() - b.getX()) + (b.getY() - a.getY()) * (c.getY() - b.getY());
        assertEquals(0, along, 0.01);
        assertEquals("1", turned.getFloorIdentifier());
        ZaltarenSdk.locationManager().removeUpdates(listener);
        service.destroy();
    }
}
