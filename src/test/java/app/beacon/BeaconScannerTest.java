/*
 * Opens the map from the main menu on a device with Bluetooth LE, location and the two sensors,
 * and feeds scan results for three beacons. It checks that the navigation controller switches to
 * the "orphan" location source and places the user at the best-heard beacon's spot on floor "0".
 * The scans must be heard first, then one compass and one accelerometer event are sent, before the
 * floor label updates. Closing the map must then end orphan mode.
 */
package app.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.app.MapFragment;
import com.meldetro.easydizi.main.MainMenuActivity;
import com.meldetro.souraski.R;

import java.time.Duration;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import app.config.AppConfig;
import testsupport.MainLooper;
import testsupport.Platform;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** On a device with Bluetooth LE, the map places the user at the served beacon it hears best. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeaconScannerTest.BleDevice.class)
public class BeaconScannerTest {

    /** The app on a device that reports Bluetooth LE, as the app reads it when it starts. */
    public static class BleDevice extends ManifestApplication {
        /**
         * The feature is set before super.onCreate because the app reads it while starting.
         */
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            super.onCreate();
        }
    }

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application ctx = RuntimeEnvironment.getApplication();

    /** An iBeacon advertisement of the region the app monitors, as the radio receives it. */
    private static ScanResult beacon(String address, int major, int minor, int rssi) {
        // Builds a 30-byte advertisement by hand and parses it with the platform's own parser, so
        // the ScanResult carries a real ScanRecord.
        byte[] ad = new byte[30];
        ad[0] = 2; ad[1] = 0x01; ad[2] = 0x06;
        ad[3] = 26; ad[4] = (byte) 0xFF; ad[5] = 0x4C; ad[6] = 0x00; ad[7] = 0x02; ad[8] = 0x15;
        UUID uuid = UUID.fromString("11c7f1f8-3058-b733-cb03-110ea9c11254");
        // Writes the UUID big-endian into bytes 9 to 24. For i = 0 the shift is 56, which takes
        // the top byte of each half, and for i = 7 it is 0, which takes the bottom byte.
        for (int i = 0; i < 8; i++) {
            ad[9 + i] = (byte) (uuid.getMostSignificantBits() >>> (56 - 8 * i));
            ad[17 + i] = (byte) (uuid.getLeastSignificantBits() >>> (56 - 8 * i));
        }
        // Major and minor take two bytes each, high byte first, so major 2 becomes 0x00 then 0x02.
        ad[25] = (byte) (major >> 8); ad[26] = (byte) major; ad[27] = (byte) (minor >> 8); ad[28] = (byte) minor;
        ad[29] = (byte) -59;
        // ScanRecord.parseFromBytes is not public API, so it is called through reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, ad));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), record, rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    @Test
    public void mapShowsTheFloorOfTheBeaconHeard() throws Exception {
        // Enables GPS, grants location and Bluetooth permissions, turns the adapter on and adds an
        // accelerometer and a magnetometer, the inputs this test later gives the map.
        shadowOf(ctx.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        SensorManager sensors = ctx.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(compass);
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.nav_button).performClick();
        // Platform.openMap launches the intent that the menu button started and returns a
        // controller, which the test later drives through pause, stop and destroy.
        ActivityController<MapActivity> opened = Platform.openMap(shadowOf(menu).getNextStartedActivity());
        MapActivity map = opened.get();
        MapFragment fragment = (MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        // beacon 1.3 (major.minor) of the ground floor heard best, 2.2 of the first floor less well, 2.1 of the first
        // floor too weak to count; the scans run 1 s in every 11 s
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(beacon("00:11:22:33:44:13", 1, 3, -60));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(beacon("00:11:22:33:44:22", 2, 2, -70));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(beacon("00:11:22:33:44:21", 2, 1, -90));
        // Each round sleeps 50 ms of real time and advances the main looper by 1 s. The 30 rounds
        // cover 30 s, almost three of the 11-second scan cycles, and stop early once the source is
        // "orphan".
        for (int i = 0; i < 30 && !"orphan".equals(AppConfig.getNavigationController().getLocationSource()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // the map shows the fix once the compass gives a heading (the map reads it at most every 350 ms)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {0, 20, -40}).build());
        // Waiting 400 ms, longer than the 350 ms between reads, lets the gravity event be read
        // rather than skipped.
        Thread.sleep(400);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {0, 0, 9.81f}).build());
        assertTrue(MainLooper.runUntil(() -> "0".equals(((TextView) map.findViewById(R.id.floorLabel)).getText().toString())));
        assertEquals("orphan", AppConfig.getNavigationController().getLocationSource());
        // where the beacon is on the ground floor's plan
        assertEquals(219.8, AppConfig.getNavigationController().getLastLocation().position.x, 0.5);
        assertEquals(80.0, AppConfig.getNavigationController().getLastLocation().position.y, 0.5);
        opened.pause().stop().destroy(); // leaving the map ends the scans (and beacon mode)
        assertTrue(!AppConfig.getNavigationController().isOrphanActive());
    }
}
