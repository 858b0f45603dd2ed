package es.zaltaren.sdk.internal;

/**
 * Given to the Wi-Fi scanner when throttling must be reported: with it, a throttled scanner stops
 * a calibration session and tells the running location request (WifiScanReceiver.onThrottled).
 */
public class WifiThrottlingListener {
}
