/*
 * Binds a ScanController2.ScanListener to a ScanController2.LayoutFilter in two final fields, so
 * the pair can be stored and passed around as one value.
 */
package es.zaltaren.sdk.internal;

public final class ScannerListenerConfig {
    public final ScanController2.ScanListener scannerListener;
    public final ScanController2.LayoutFilter listenerConfig;

    static {
        ScannerListenerConfig.class.getSimpleName();
    }

    public ScannerListenerConfig(ScanController2.ScanListener scannerListener, ScanController2.LayoutFilter listenerConfig) {
        this.scannerListener = scannerListener;
        this.listenerConfig = listenerConfig;
    }
}
