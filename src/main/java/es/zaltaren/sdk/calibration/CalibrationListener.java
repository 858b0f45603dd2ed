package es.zaltaren.sdk.calibration;

/**
 * Follows a calibration session: walking speed, calibrated distance and scans recorded.
 */
public interface CalibrationListener {

    void onError(CalibrationManager.Code code);

    /** Speed in metres per second between the last two points. */
    void onSpeedUpdate(float speed);

    /** Metres calibrated so far. */
    void onDistanceCalibratedUpdate(float distance);

    /** Speed in metres per second estimated by the pedometer. */
    void onPedometerSpeedUpdate(float speed);

    /** Wi-Fi scans recorded so far. */
    void onWifiScanned(int count);

    /** BLE scans recorded so far. */
    void onBleScanned(int count);
}
