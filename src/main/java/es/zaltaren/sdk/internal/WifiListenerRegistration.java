package es.zaltaren.sdk.internal;

/**
 * Pairs a scan listener with the check its Wi-Fi batches go through.
 */
public final class WifiListenerRegistration {
    public final ScanController2.ScanListener scannerListener;
    public final ScanController2.CheckOption configuration;

    public WifiListenerRegistration(ScanController2.ScanListener scannerListener, ScanController2.CheckOption configuration) {
        this.scannerListener = scannerListener;
        this.configuration = configuration;
    }
}
