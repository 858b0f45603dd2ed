package es.zaltaren.sdk.internal;

import android.app.Notification;

/**
 * The scanner the sensor controller drives: the SDK's scanner manager, which already applies the
 * configuration's Wi-Fi and BLE settings; the configuration is kept for the controller's use.
 */
public final class WifiScanPolicy implements ScanController2 {

    public final ScannerManager scanner;
    public final LocationConfig config;

    public WifiScanPolicy(ScannerManager scanner, LocationConfig config) {
        this.scanner = scanner;
        this.config = config;
    }

    @Override
    public void removeListener(ScanListener listener) {
        scanner.removeListener(listener);
    }

    @Override
    public void addFilteredListener(ScanListener listener, LayoutFilter layoutFilter) {
        scanner.addFilteredListener(listener, layoutFilter);
    }

    @Override
    public void addCheckedListener(ScanListener listener, CheckOption checkOption) {
        scanner.addCheckedListener(listener, checkOption);
    }

    @Override
    public void showNotification(Notification notification, boolean wifiEnabled, boolean bleEnabled,
                                 boolean periodicChecks) {
        scanner.showNotification(notification, wifiEnabled, bleEnabled, periodicChecks);
    }

    @Override
    public void stop() {
        scanner.stop();
    }
}
