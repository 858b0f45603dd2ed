/*
 * Repeating task that asks a WifiScanReceiver for a scan. Each run reposts itself on the
 * receiver's handler with a delay of minAgeMillis.
 */
package es.zaltaren.sdk.internal;

public class PeriodicTask implements Runnable {
    public final WifiScanReceiver target;

    @Override
    public void run() {
        WifiScanReceiver target = this.target;
        target.handler.postDelayed(this, target.minAgeMillis);
        this.target.requestScan();
    }

    public PeriodicTask(WifiScanReceiver target) {
        this.target = target;
    }
}
