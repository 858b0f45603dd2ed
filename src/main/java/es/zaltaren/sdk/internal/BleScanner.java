package es.zaltaren.sdk.internal;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import es.zaltaren.sdk.internal.debug.sensor.BleScansBroadcaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Basic bluetooth implementation.
 * Ranges beacons with the iBeacon layout and reports them to a listener.
 */
public class BleScanner implements BeaconConsumer {

    public final BeaconManager beaconManager;
    public BeaconScanListener listener;

    public BluetoothAdapter bluetoothAdapter;

    public boolean scanning = false;
    public int emptyScanCount = 0;
    public final Context context;
    public boolean started = false;
    public final BleScansBroadcaster scansBroadcaster;

    /**
     * Shared by every scanner; ranging is started on this one region once the beacon service
     * connects.
     */
    public static final Region region = new Region("region_id_1", null, null, null);
    public static final String TAG = BleScanner.class.getSimpleName();
    /**
     * Proximity UUIDs whose beacons pass every layout filter, besides the filter's own.
     */
    public static final Identifier[] DEFAULT_LAYOUTS = new Identifier[0];
    /**
     * Set when scanning switched Bluetooth on, so that stopping switches it off again.
     */
    public boolean enabledBluetooth;
    public boolean bleSupported;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Enables bluetooth if it is disabled and checks again every 5 seconds.
     */
    public final Runnable bluetoothEnableChecker = new Runnable() {
        @Override
        public void run() {
            //Try enabling bluetooth if it is disabled
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
            // Reposts itself, so once posted this check repeats every 5000 ms until it is removed
            // from mainHandler.
            mainHandler.postDelayed(bluetoothEnableChecker, 5000);//Schedule check every 5 seconds
        }
    };

    /**
     * Task to restart the bluetooth and the beacon service. It is executed in the UI Thread.
     * The runnable will be triggered when no beacons are detected for a long time.
     */
    public final Runnable restartSensorsTask = new Runnable() {
        public void run() {
            // From API 31 (S) this task returns without doing anything unless BLUETOOTH_CONNECT is
            // granted.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(SdkState.context,
                        Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            Logger.log("Restarting BLE sensors", "time_measurement");
            // The adapter is cycled between the two beaconManager calls with this scanner; keep
            // that order.
            beaconManager.unbind(BleScanner.this);
            bluetoothAdapter.disable();
            bluetoothAdapter.enable();
            beaconManager.bind(BleScanner.this);
        }
    };

    /**
     * Task to restart the bluetooth and the beacon service every 4 minutes.
     * The runnable is executed in the UI Thread.
     */
    public final Runnable periodicRestartTask = new Runnable() {
        public void run() {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(SdkState.context,
                        Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Returning here also skips the repost below, so the 4-minute cycle stops for
                    // good.
                    return;
                }
            }
            beaconManager.unbind(BleScanner.this);
            bluetoothAdapter.disable();
            bluetoothAdapter.enable();
            beaconManager.bind(BleScanner.this);
            // 240000 ms = 4 min; the task keeps itself alive by reposting after each restart.
            mainHandler.postDelayed(this, 240000);//4 minutes
        }
    };
    /**
     * The region ranging callback.
     * Detected beacons are sorted and delivered to the listener and the broadcaster
     * on the UI Thread.
     * If no beacons are detected in more than 30 consecutive scans, the "restart sensors"
     * task will be executed.
     */
    public final RangeNotifier rangingCallback = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
            // Copy so the list can be sorted and handed to the main thread apart from the
            // collection passed in.
            final List<Beacon> arrayList = new ArrayList<>(beacons);
            Collections.sort(arrayList, new RankedItemComparator());
            Logger.log("Scanned BLEs: " + arrayList.size(), "beacons");
            // Empty scans are counted only after a non-empty scan has set scanning to true.
            if (scanning) {
                if (beacons.isEmpty()) {
                    emptyScanCount++;
                    //Attempt to fix BLE sensors if no beacons are detected for some time
                    int minutesWithoutScanning = 1 * 30;
                    // With the limit of 30, the restart is posted on the 31st consecutive empty
                    // scan.
                    if (emptyScanCount > minutesWithoutScanning) {
                        // Clearing scanning stops counting and repeat posts until beacons are seen
                        // again.
                        scanning = false;
                        mainHandler.post(restartSensorsTask);
                    }
                } else {
                    emptyScanCount = 0;
                }
            }
            if (!arrayList.isEmpty()) {
                scanning = true;
            }
            List<String> ignoredBeaconUuids = new ArrayList<>(Arrays.asList(ignoredUuids));
            for (Iterator<Beacon> iterator = arrayList.iterator(); iterator.hasNext(); ) {
                Beacon beacon = iterator.next();
                if (ignoredBeaconUuids.contains(beacon.getId1().toString())) {
                    iterator.remove();
                    continue;
                }
                beacon.setRunningAverageRssi(beacon.getRssi());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The timestamp is taken when the main thread runs this, not when the scan
                    // arrived.
                    long timestamp = System.currentTimeMillis();
                    // The listener is read on the main thread at run time, so a null or replaced
                    // listener is honoured then; listener and broadcaster get the same list.
                    BeaconScanListener scanListener = BleScanner.this.listener;
                    if (scanListener != null) {
                        scanListener.onBeaconsScanned(new BatchEvent(timestamp, arrayList));
                    }
                    BroadcastSender broadcaster = scansBroadcaster;
                    if (broadcaster != null) {
                        broadcaster.send(timestamp, arrayList);
                    }
                }
            });
        }
    };

    public static final String logTag = "j0";

    public static final Identifier[] beaconUuids = new Identifier[] {
        Identifier.parse("f7826da6-4fa2-4e98-8024-bc5b71e0893e"),
        Identifier.parse("ebefd083-70a2-47c8-9837-e7b5634df524"),
        Identifier.parse("73697475-6d73-6974-756d-736974756d15"),
        Identifier.parse("65732e73-6974-756d-2e62-617474657279"),
    };

    public static final String[] ignoredUuids = new String[] {
        "ebefd083-70a2-47c8-9837-e7b5634df524",
        "65732e73-6974-756d-2e62-617474657279",
    };

    /**
     * @param context where the scanner should work.
     * @param errorReporter A callback Executed if BLE scanning is not supported.
     */
    public BleScanner(Context context, BleScansBroadcaster bleScansBroadcaster, ErrorListener errorReporter) {
        this.context = context;
        this.scansBroadcaster = bleScansBroadcaster;
        this.beaconManager = BeaconManager.getInstanceForApplication(context);

        // On these two early returns bluetoothAdapter stays null, so check bleSupported before
        // posting any task that uses the adapter.
        if (android.os.Build.VERSION.SDK_INT < 18) {
            bleSupported = false;
            errorReporter.onError("Android API < 18. Ble scanning is not supported");
            return;
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bleSupported = false;
            errorReporter.onError("Bluetooth is not supported on this hardware platform");
            return;
        }
        bleSupported = true;

        // The iBeacon layout is registered only while this consumer is not yet bound.
        if (!this.beaconManager.isBound(this)) {
            BeaconParser parser = new BeaconParser();
            // i:4-19 is the 16-byte UUID, then two 2-byte identifiers; byte 24 is power, byte 25
            // one data field.
            parser.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25");
            this.beaconManager.getBeaconParsers().add(parser);
        }
        this.beaconManager.setForegroundScanPeriod(1500L);
        this.beaconManager.setForegroundBetweenScanPeriod(1500L);
    }

    @Override
    public void onBeaconServiceConnect() {
        this.beaconManager.addRangeNotifier(rangingCallback);
        try {
            // A RemoteException is swallowed, so no error reaches the caller or the listener.
            this.beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException ignored) {}
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags){
        return this.context.bindService(intent, serviceConnection, flags);
    }

    @Override
    public void unbindService(final ServiceConnection serviceConnection) {
        this.context.unbindService(serviceConnection);
    }

    @Override
    public Context getApplicationContext(){
        return this.context;
    }

    /**
     * Interface definition for a listener that will be notified when beacons have been scanned.
     */
    public interface BeaconScanListener {
        void onBeaconsScanned(BatchEvent rawEvent);
    }

    /**
     * Interface definition for a listener that will be notified when BLE scanning is not supported.
     */
    public interface ErrorListener {
        void onError(String message);
    }
}
