package es.zaltaren.sdk.model.calibration;

/**
 * Kinds of calibration scans: Wi-Fi, BLE and ground truth.
 */
public enum ScansType {
    WIFI, BLE, GT
}
