// Stand-in for the Android Beacon Library's (org.altbeacon:android-beacon-library) BeaconManager, which the registry does not serve.
package org.altbeacon.beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Scans with the platform's BluetoothLeScanner in cycles while any consumer is bound: each cycle scans
 * for the scan period, decodes every advertisement with the registered parsers, then hands the beacons
 * heard to the range notifiers of each ranged region and updates the monitored regions, and waits the
 * between-scan period. Callbacks run on the main thread.
 */
public class BeaconManager {
    /** A monitored region is left when none of its beacons has been heard for this long. */
    private static final long EXIT_MILLIS = 10000;
    private static BeaconManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BeaconParser> parsers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArraySet<BeaconConsumer> consumers = new CopyOnWriteArraySet<>();
    private final List<RangeNotifier> rangeNotifiers = new CopyOnWriteArrayList<>();
    private final List<MonitorNotifier> monitorNotifiers = new CopyOnWriteArrayList<>();
    private final List<Region> rangedRegions = new CopyOnWriteArrayList<>();
    /** Monitored region to {last time heard, 1 if inside}. */
    private final Map<Region, long[]> monitoredRegions = new LinkedHashMap<>();
    /** Beacons heard in the current cycle by address and identifiers, with their RSSI sum and count. */
    private final Map<String, Beacon> heard = new LinkedHashMap<>();
    private final Map<String, double[]> rssiSums = new LinkedHashMap<>();
    private long scanPeriod = 1100;
    private long betweenScanPeriod = 0;
    private boolean backgroundMode;
    private Notification notification;
    private int notificationId;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onAdvertisement(result);
            }
        }
    };

    private final Runnable startCycle = new Runnable() {
        @Override
        public void run() {
            startScan();
            handler.postDelayed(endCycle, scanPeriod);
        }
    };

    private final Runnable endCycle = new Runnable() {
        @Override
        public void run() {
            stopScan();
            deliver();
            handler.postDelayed(startCycle, betweenScanPeriod);
        }
    };

    private BeaconManager(Context context) {
        this.context = context;
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager(context.getApplicationContext());
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return parsers;
    }

    public void setForegroundScanPeriod(long millis) {
        scanPeriod = millis;
    }

    public void setForegroundBetweenScanPeriod(long millis) {
        betweenScanPeriod = millis;
    }

    /** In background mode the next cycles scan in the platform's low-power mode. */
    public void setBackgroundMode(boolean background) {
        // In the library, background mode also switches to the longer background scan and
        // between-scan periods; this stub keeps the foreground periods and changes only the
        // platform scan mode.
        backgroundMode = background;
    }

    /** Shows this ongoing notification while scanning runs. */
    public void enableForegroundServiceScanning(Notification notification, int notificationId) {
        // The library throws IllegalStateException when this is called after a consumer is bound,
        // and runs scanning in a foreground service; this stub accepts it at any time and only
        // posts the notification.
        this.notification = notification;
        this.notificationId = notificationId;
        if (isAnyConsumerBound()) {
            notificationManager().notify(notificationId, notification);
        }
    }

    public void disableForegroundServiceScanning() {
        if (notification != null && isAnyConsumerBound()) {
            notificationManager().cancel(notificationId);
        }
        notification = null;
    }

    /** The first consumer starts the scan cycles; each consumer is told on the main thread. */
    public void bind(final BeaconConsumer consumer) {
        // The library binds each consumer to its scanning service through the consumer's
        // bindService; this stub scans in-process on the main looper and never calls the
        // consumer's bindService or unbindService.
        if (!consumers.add(consumer)) {
            return;
        }
        if (consumers.size() == 1) {
            if (notification != null) {
                notificationManager().notify(notificationId, notification);
            }
            handler.post(startCycle);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumer.onBeaconServiceConnect();
            }
        });
    }

    /** The last consumer stops the scan cycles. */
    public void unbind(BeaconConsumer consumer) {
        if (consumers.remove(consumer) && consumers.isEmpty()) {
            handler.removeCallbacks(startCycle);
            handler.removeCallbacks(endCycle);
            stopScan();
            synchronized (heard) {
                heard.clear();
                rssiSums.clear();
            }
            if (notification != null) {
                notificationManager().cancel(notificationId);
            }
        }
    }

    public boolean isBound(BeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    public boolean isAnyConsumerBound() {
        return !consumers.isEmpty();
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        if (!rangeNotifiers.contains(notifier)) {
            rangeNotifiers.add(notifier);
        }
    }

    public void removeRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.remove(notifier);
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        if (!monitorNotifiers.contains(notifier)) {
            monitorNotifiers.add(notifier);
        }
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
    }

    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        synchronized (monitoredRegions) {
            if (!monitoredRegions.containsKey(region)) {
                monitoredRegions.put(region, new long[] {0, 0});
            }
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Bluetooth off, missing or not permitted: the cycle goes on and hears nothing. */
    private void startScan() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(backgroundMode ? ScanSettings.SCAN_MODE_LOW_POWER : ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            scanner.startScan(null, settings, scanCallback);
        } catch (SecurityException | IllegalStateException e) {
            scanner = null;
        }
    }

    private void stopScan() {
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException ignored) {
                // Bluetooth was turned off or the permission withdrawn during the cycle.
            }
            scanner = null;
        }
    }

    private void onAdvertisement(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        String address = result.getDevice() == null ? "" : result.getDevice().getAddress();
        for (BeaconParser parser : parsers) {
            Beacon beacon = parser.fromScanData(record.getBytes(), result.getRssi());
            if (beacon != null) {
                String key = address + beacon.identifiers;
                synchronized (heard) {
                    double[] sum = rssiSums.get(key);
                    if (sum == null) {
                        rssiSums.put(key, sum = new double[2]);
                    }
                    sum[0] += beacon.rssi;
                    sum[1]++;
                    // The library smooths RSSI with a running-average filter whose samples span
                    // several cycles; this stub averages only the samples of the current cycle,
                    // which deliver and unbind reset.
                    beacon.runningAverageRssi = sum[0] / sum[1];
                    heard.put(key, beacon);
                }
                return;
            }
        }
    }

    private void deliver() {
        List<Beacon> beacons;
        synchronized (heard) {
            beacons = new ArrayList<>(heard.values());
            heard.clear();
            rssiSums.clear();
        }
        for (Region region : rangedRegions) {
            List<Beacon> inRegion = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    inRegion.add(beacon);
                }
            }
            for (RangeNotifier notifier : rangeNotifiers) {
                // each notifier gets its own list, free to change
                notifier.didRangeBeaconsInRegion(new ArrayList<>(inRegion), region);
            }
        }
        long now = SystemClock.elapsedRealtime();
        List<Region> entered = new ArrayList<>();
        List<Region> left = new ArrayList<>();
        synchronized (monitoredRegions) {
            for (Map.Entry<Region, long[]> entry : monitoredRegions.entrySet()) {
                long[] state = entry.getValue();
                boolean seen = false;
                for (Beacon beacon : beacons) {
                    seen |= entry.getKey().matchesBeacon(beacon);
                }
                if (seen) {
                    state[0] = now;
                    if (state[1] == 0) {
                        state[1] = 1;
                        entered.add(entry.getKey());
                    }
                } else if (state[1] == 1 && now - state[0] > EXIT_MILLIS) {
                    state[1] = 0;
                    left.add(entry.getKey());
                }
            }
        }
        for (MonitorNotifier notifier : monitorNotifiers) {
            for (Region region : entered) {
                notifier.didEnterRegion(region);
                notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
            }
            for (Region region : left) {
                notifier.didExitRegion(region);
                notifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
            }
        }
    }
}
