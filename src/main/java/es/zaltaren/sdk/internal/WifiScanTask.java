package es.zaltaren.sdk.internal;

/**
 * Requests a Wi-Fi scan every scanInterval ms while the scanner is scanning.
 */
public class WifiScanTask implements Runnable {
    public final WifiScanReceiver scanner;

    public WifiScanTask(WifiScanReceiver scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        synchronized (scanner) {
            if (!scanner.scanning) {
                return;
            }
            scanner.requestScan();
            scanner.handler.postDelayed(this, scanner.scanInterval);
        }
    }
}
