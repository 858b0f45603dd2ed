/*
 * Owns one Wi-Fi scanner and one BLE scanner and fans each scan batch out to the registered
 * listeners. showNotification starts the scanners that are enabled and stop tears down the same
 * ones. The scanners report through wifiScanCallback and bleScanCallback to onWifiScans and
 * onBleScans, which adapt each batch to every registration's filter or check before delivering it.
 * The listener lists are guarded by this object's monitor: the add and remove methods are
 * synchronized, and dispatch synchronizes on the same instance. Each scanner's state is changed
 * only while holding that scanner's own lock.
 */
package es.zaltaren.sdk.internal;

import android.app.Notification;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import es.zaltaren.sdk.internal.debug.sensor.BleScansBroadcaster;
import es.zaltaren.sdk.internal.debug.sensor.WifiScansBroadcaster;
import es.zaltaren.sdk.location.LocationStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;

public class ScannerManager implements ScanController2
{

    public final WifiScanReceiver wifiScanner;
    public final BleScanner bleScanner;

    /**
     * BLE registrations, each pairing a listener with a layout filter; they are read and changed
     * only under this object's monitor.
     */
    public final List<ScannerListenerConfig> bleListeners;

    /**
     * Wi-Fi registrations, each pairing a listener with a check option, guarded the same way as
     * bleListeners.
     */
    public final List<WifiListenerRegistration> wifiListeners;

    /**
     * Created once in the constructor and handed to the scanners on each start; they forward
     * batches to the static dispatch methods.
     */
    public final WifiScanReceiver.ScanResultsListener wifiScanCallback;
    public final BleScanner.BeaconScanListener bleScanCallback;

    /**
     * Set by showNotification and cleared by stop; while it is true, further showNotification
     * calls return at once and change nothing.
     */
    public boolean started;

    /**
     * Remembered from showNotification so that stop tears down only the scanners that were
     * started.
     */
    public boolean wifiEnabled;

    public boolean bleEnabled;

    public static final Factory FACTORY = new Factory();

    public static final class Factory
    {

        /**
         * The BLE scanner gets a scan broadcaster and reportBleNotAvailable as the callback for
         * when BLE is not available.
         */
        public final BleScanner createBleScanner(Context context) {
            return new BleScanner(context,
                    new BleScansBroadcaster(SdkState.broadcaster),
                    Factory::reportBleNotAvailable);
        }

        /**
         * The uniqueId argument is not used; only the BLE_NOT_AVAILABLE status is broadcast.
         */
        public static final void reportBleNotAvailable(String uniqueId)
        {
            SensorErrorBroadcaster.broadcastStatus(LocationStatus.BLE_NOT_AVAILABLE);
            Factory factory = ScannerManager.FACTORY;
        }

        public static final BleScanner createBleScanner(Factory receiver, Context context)
        {
            return receiver.createBleScanner(context);
        }

        /**
         * The Wi-Fi scanner is built from the shared LocationConfig instance, a scan broadcaster
         * and the caller's throttling listener.
         */
        public static final WifiScanReceiver createWifiScanner(Factory receiver, Context context, WifiThrottlingListener wifiThrottlingListener)
        {
            return new WifiScanReceiver(context,
                    LocationConfig.instance,
                    new WifiScansBroadcaster(SdkState.broadcaster),
                    wifiThrottlingListener);
        }

    }


    @Override
    public void stop()
    {
        // started is cleared before any teardown, so a later showNotification can start again even
        // if part of the teardown fails.
        this.started = false;
        if (this.wifiEnabled)
        {
            final WifiScanReceiver wifiScanner = this.wifiScanner;
            synchronized (wifiScanner)
            {
                // Teardown runs only when scanning is on and gpsEnabled holds, which is the same
                // condition under which showNotification starts the Wi-Fi scanner.
                if (wifiScanner.scanning)
                {
                    if (LocationConfig.gpsEnabled)
                    {
                        try
                        {
                            wifiScanner.context.unregisterReceiver(wifiScanner);
                            // Removing every callback with a null token also drops the pending
                            // WifiScanTask, so no further scan is requested.
                            wifiScanner.handler.removeCallbacksAndMessages(null);
                            if (wifiScanner.wifiLock.isHeld())
                            {
                                wifiScanner.wifiLock.release();
                            }
                            wifiScanner.scanning = false;
                            // Cached results are cleared so that the next start begins with an
                            // empty map.
                            wifiScanner.scanResultsByBssid.clear();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
        if (this.bleEnabled)
        {
            final BleScanner bleScanner = this.bleScanner;
            synchronized (bleScanner)
            {
                if (bleScanner.bleSupported)
                {

                    // A RemoteException from the beacon manager is caught and ignored; the handler
                    // callbacks below are still removed.
                    try
                    {
                        bleScanner.beaconManager.removeRangeNotifier(bleScanner.rangingCallback);
                        bleScanner.beaconManager.stopRangingBeaconsInRegion(BleScanner.region);
                    }
                    catch (RemoteException e)
                    {
                    }
                    bleScanner.mainHandler.removeCallbacks(bleScanner.bluetoothEnableChecker);
                    bleScanner.mainHandler.removeCallbacks(bleScanner.periodicRestartTask);
                }
            }
            // Unbinding and restoring Bluetooth happen after the scanner lock is released.
            final BleScanner bleScanner2 = this.bleScanner;
            if (bleScanner2.bleSupported)
            {
                bleScanner2.beaconManager.unbind(bleScanner2);
            }
            // Bluetooth is only turned off again if this scanner turned it on
            if (bleScanner2.enabledBluetooth)
            {
                bleScanner2.bluetoothAdapter.disable();
                bleScanner2.enabledBluetooth = false;
            }
            // Clears everything still queued on the main handler, including callbacks posted
            // outside the two removed above.
            bleScanner2.mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Starts scanning once per started cycle. A non-null notification turns on foreground-service
     * scanning under notification id 191919, and a null one turns it off. Either switch happens
     * only while no beacon consumer is bound.
     */
    @Override
    public void showNotification(final Notification notification, final boolean wifiEnabled, final boolean bleEnabled, final boolean periodicChecks)
    {
        if (this.started)
        {
            return;
        }
        this.started = true;
        this.wifiEnabled = wifiEnabled;
        this.bleEnabled = bleEnabled;
        if (notification != null)
        {
            final BleScanner bleScanner = this.bleScanner;
            if (!bleScanner.beaconManager.isAnyConsumerBound())
            {
                bleScanner.beaconManager.enableForegroundServiceScanning(notification, 191919);
            }
        }
        else
        {
            final BleScanner bleScanner2 = this.bleScanner;
            if (!bleScanner2.beaconManager.isAnyConsumerBound())
            {
                bleScanner2.beaconManager.disableForegroundServiceScanning();
            }
        }
        if (wifiEnabled)
        {
            WifiScanReceiver wifiScanner = this.wifiScanner;
            WifiScanReceiver.ScanResultsListener listener = this.wifiScanCallback;
            synchronized (wifiScanner)
            {
                wifiScanner.listener = listener;
                if (!wifiScanner.scanning)
                {
                    if (LocationConfig.gpsEnabled)
                    {
                        boolean speedEstimation = LocationConfig.speedEstimation;
                        WifiThrottleGate scanThrottle = wifiScanner.scanThrottle;
                        // Throttle checking is turned on for SDK level 28 and above, and the
                        // throttle count restarts at zero on each start.
                        scanThrottle.throttled = Build.VERSION.SDK_INT >= 28;
                        scanThrottle.throttleCount = 0;
                        // A throttled device scans every 31000 ms. Otherwise the interval is 2000
                        // ms with outdoor location on, or 950 ms without it.
                        if (ScanThrottleUtils.isThrottled(wifiScanner.context, speedEstimation))
                        {
                            wifiScanner.scanInterval = 31000;
                        }
                        else
                        {
                            if (LocationConfig.outdoorEnabled)
                            {
                                wifiScanner.scanInterval = 2000;
                            }
                            else
                            {
                                wifiScanner.scanInterval = 950;
                            }
                        }
                        String.format("WifiListener started with scanInterval = %d and checkThrottling = %b",
                                Integer.valueOf(wifiScanner.scanInterval), Boolean.valueOf(wifiScanner.scanThrottle.throttled));
                        // The scan state is reset before the broadcast receiver is registered, so
                        // results from an earlier session are not mixed in.
                        wifiScanner.scanResultsByBssid.clear();
                        wifiScanner.scanning = true;
                        wifiScanner.wifiLock.acquire();
                        IntentFilter intentFilter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
                        wifiScanner.context.registerReceiver(wifiScanner, intentFilter);
                        wifiScanner.scanStartTime = 0L;
                        // A fresh main-looper handler is created on each start because stop clears
                        // the old one. The first scan is requested at once, and WifiScanTask first
                        // runs one interval later: with a 950 ms interval, that is 950 ms after
                        // start.
                        wifiScanner.handler = new Handler(Looper.getMainLooper());
                        wifiScanner.handler.postDelayed(new WifiScanTask(wifiScanner), wifiScanner.scanInterval);
                        wifiScanner.requestScan();
                    }
                }
            }
        }
        if (bleEnabled)
        {
            final BleScanner bleScanner = this.bleScanner;
            final BleScanner.BeaconScanListener callback = this.bleScanCallback;
            synchronized (bleScanner)
            {
                bleScanner.listener = callback;
                if (bleScanner.bleSupported)
                {
                    // This records whether the adapter was off before it is switched on, so stop
                    // turns Bluetooth off only in that case.
                    bleScanner.enabledBluetooth = !bleScanner.bluetoothAdapter.isEnabled();
                    if (!bleScanner.bluetoothAdapter.isEnabled())
                    {
                        bleScanner.bluetoothAdapter.enable();
                    }
                    if (periodicChecks)
                    {
                        // The Bluetooth enable checker is posted only when periodicChecks is set.
                        bleScanner.mainHandler.post(bleScanner.bluetoothEnableChecker);
                    }
                    if (!bleScanner.beaconManager.isBound(bleScanner))
                    {
                        bleScanner.beaconManager.bind(bleScanner);
                    }
                    // Periodic restart of BLE scanning is only scheduled on this device model
                    if (periodicChecks && Build.MODEL.equals("HUAWEI GRA-L09"))
                    {
                        // The restart task first runs 240000 ms, that is four minutes, after
                        // start.
                        bleScanner.mainHandler.postDelayed(bleScanner.periodicRestartTask, 240000L);
                    }
                }
            }
        }
    }

    /**
     * Both scanners come from FACTORY. The two callbacks capture this instance so that scanner
     * reports reach the dispatch methods with the right lists.
     */
    public ScannerManager(final Context context, final WifiThrottlingListener wifiThrottlingListener)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(wifiThrottlingListener, "wifiThrottlingListener");
        Factory factory = ScannerManager.FACTORY;
        this.wifiScanner = Factory.createWifiScanner(factory, context, wifiThrottlingListener);
        this.bleScanner = Factory.createBleScanner(factory, context);
        this.bleListeners = new ArrayList<>();
        this.wifiListeners = new ArrayList<>();
        this.wifiScanCallback = wifiData -> onWifiScans(this, wifiData);
        this.bleScanCallback = bleData -> onBleScans(this, bleData);
    }

    /**
     * Removes every registration in both lists whose listener is equal to the given one, so a
     * listener that was added several times is removed completely.
     */
    @Override
    public synchronized void removeListener(final ScanController2.ScanListener scannerListener)
    {
        Intrinsics.checkNotNullParameter(scannerListener, "scannerListener");
        CollectionsKt.removeAll(this.bleListeners, new BleListenerMatcher(scannerListener));
        CollectionsKt.removeAll(this.wifiListeners, new WifiListenerMatcher(scannerListener));
    }

    /**
     * Appends without checking for duplicates; a listener added twice receives each BLE batch
     * twice.
     */
    @Override
    public synchronized void addFilteredListener(ScanController2.ScanListener scannerListener, ScanController2.LayoutFilter listenerConfigurationBle)
    {
        Intrinsics.checkNotNullParameter(scannerListener, "scannerListener");
        Intrinsics.checkNotNullParameter(listenerConfigurationBle, "listenerConfigurationBle");
        this.bleListeners.add(new ScannerListenerConfig(scannerListener, listenerConfigurationBle));
    }

    /**
     * Appends without checking for duplicates, as addFilteredListener does, and the registration
     * affects Wi-Fi batches only.
     */
    @Override
    public synchronized void addCheckedListener(ScanController2.ScanListener scannerListener, ScanController2.CheckOption listenerConfigurationWifi)
    {
        Intrinsics.checkNotNullParameter(scannerListener, "scannerListener");
        Intrinsics.checkNotNullParameter(listenerConfigurationWifi, "listenerConfigurationWifi");
        this.wifiListeners.add(new WifiListenerRegistration(scannerListener, listenerConfigurationWifi));
    }

    /**
     * A null batch is ignored. Listeners are called while this monitor is held, so registrations
     * cannot change during a dispatch. NoFilter passes the original batch on, CustomLayoutsFilter
     * builds a new batch for that listener, and any other filter type throws
     * NoWhenBranchMatchedException.
     */
    public static final void onBleScans(ScannerManager scannerManager, BatchEvent bleData)
    {
        Intrinsics.checkNotNullParameter(scannerManager, "this$0");
        if (bleData != null)
        {
            synchronized (scannerManager)
            {
                for (ScannerListenerConfig config : scannerManager.bleListeners)
                {
                    Intrinsics.checkNotNullParameter(bleData, "bleData");
                    ScanController2.LayoutFilter configuration = config.listenerConfig;
                    BatchEvent filteredData;
                    if (configuration instanceof ScanController2.LayoutFilter.NoFilter)
                    {
                        filteredData = bleData;
                    }
                    else
                    {
                        if (!(configuration instanceof ScanController2.LayoutFilter.CustomLayoutsFilter))
                        {
                            throw new NoWhenBranchMatchedException();
                        }
                        Collection<Beacon> scans = bleData.entries;
                        List<Identifier> customLayouts = ((ScanController2.LayoutFilter.CustomLayoutsFilter) configuration).customLayouts;
                        String tag = BleScanner.TAG;
                        // Keeps the scans whose layout is a default one or one of the custom layouts
                        HashSet<Identifier> layouts = new HashSet<>();
                        // For example, with default layout A and custom layout B, beacons whose
                        // id1 is A, C and B become a batch of A and B, in the original order and
                        // with the same timestamp.
                        layouts.addAll(Arrays.asList(BleScanner.DEFAULT_LAYOUTS));
                        layouts.addAll(customLayouts);
                        ArrayList<Beacon> filteredScans = new ArrayList<>();
                        for (Beacon scan : scans)
                        {
                            for (Identifier layout : layouts)
                            {
                                // The break means each beacon is added at most once, even if
                                // several layouts are equal to it.
                                if (scan.getId1().equals(layout))
                                {
                                    filteredScans.add(scan);
                                    break;
                                }
                            }
                        }
                        Intrinsics.checkNotNullExpressionValue(filteredScans, "filterScans(bleData.scan\u2026urationBle.customLayouts)");
                        filteredScans.size();
                        filteredData = new BatchEvent(bleData.timestamp, filteredScans);
                    }
                    config.scannerListener.onBleScans(filteredData);
                }
            }
        }
    }

    /**
     * The result is written to a Parcel and read back to get a separate object, so changing its
     * BSSID does not touch the results shared with other listeners. The parcel is recycled even if
     * reading fails.
     */
    private static ScanResult copyScanResult(ScanResult source)
    {
        Parcel parcel = Parcel.obtain();
        try
        {
            source.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return ScanResult.CREATOR.createFromParcel(parcel);
        }
        finally
        {
            parcel.recycle();
        }
    }

    /**
     * A null batch is ignored, and listeners are called under this monitor as in onBleScans. Only
     * a WifiVirtualMacCheck with support enabled gets a rewritten batch. NoCheck, or the check
     * with support disabled, passes the original batch on, and any other option throws
     * NoWhenBranchMatchedException.
     */
    public static final void onWifiScans(ScannerManager scannerManager, WifiScanBatch wifiData)
    {
        Intrinsics.checkNotNullParameter(scannerManager, "this$0");
        if (wifiData != null)
        {
            synchronized (scannerManager)
            {
                for (WifiListenerRegistration registration : scannerManager.wifiListeners)
                {
                    Intrinsics.checkNotNullParameter(wifiData, "wifiData");
                    ScanController2.CheckOption configuration = registration.configuration;
                    WifiScanBatch checkedData;
                    if (!(configuration instanceof ScanController2.CheckOption.NoCheck))
                    {
                        if (!(configuration instanceof ScanController2.CheckOption.WifiVirtualMacCheck))
                        {
                            throw new NoWhenBranchMatchedException();
                        }
                        if (((ScanController2.CheckOption.WifiVirtualMacCheck) configuration).isWifiVirtualMacSupportEnabled)
                        {
                            List<ScanResult> scanResults = wifiData.scanResults;
                            int maskLength = WifiScanReceiver.BSSID_MASK_LENGTH;
                            // Replaces the last character of every BSSID with "0"
                            List<ScanResult> maskedResults = new ArrayList<>();
                            for (ScanResult result : scanResults)
                            {
                                ScanResult masked = copyScanResult(result);
                                String bssid = masked.BSSID;
                                // For example, "aa:bb:cc:dd:ee:f7" becomes "aa:bb:cc:dd:ee:f0", so
                                // BSSIDs that differ only in the last character end up equal.
                                masked.BSSID = bssid.substring(0, bssid.length() - 1) + "0";
                                maskedResults.add(masked);
                            }
                            checkedData = new WifiScanBatch(wifiData.timestamp, maskedResults);
                        }
                        else
                        {
                            checkedData = wifiData;
                        }
                    }
                    else
                    {
                        checkedData = wifiData;
                    }
                    registration.scannerListener.onWifiScans(checkedData);
                }
            }
        }
    }


}
