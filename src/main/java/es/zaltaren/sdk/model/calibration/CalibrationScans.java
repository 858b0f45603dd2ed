/*
 * Holds one calibration's identifier and its ground-truth, Wi-Fi and BLE position lists exactly as
 * given. The lists are kept by reference, so the getters return the caller's own lists and any
 * later changes to them show through.
 */
package es.zaltaren.sdk.model.calibration;

import java.util.List;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

/**
 * Where a calibration scanned: its ground-truth, Wi-Fi and BLE positions (null when not given).
 */
public class CalibrationScans {

    private final String calibrationIdentifier;
    private final List<CartesianCoordinate> gt;
    private final List<CartesianCoordinate> wifi;
    private final List<CartesianCoordinate> ble;

    public CalibrationScans(String calibrationIdentifier, List<CartesianCoordinate> gt,
                            List<CartesianCoordinate> wifi, List<CartesianCoordinate> ble) {
        this.calibrationIdentifier = calibrationIdentifier;
        this.gt = gt;
        this.wifi = wifi;
        this.ble = ble;
    }

    public final String getCalibrationIdentifier() {
        return calibrationIdentifier;
    }

    public final List<CartesianCoordinate> getGt() {
        return gt;
    }

    public final List<CartesianCoordinate> getWifi() {
        return wifi;
    }

    public final List<CartesianCoordinate> getBle() {
        return ble;
    }

    @Override
    public String toString() {
        // Prints the whole lists, so the string grows with the number of positions.
        return "CalibrationScans{calibrationIdentifier='" + calibrationIdentifier + "', gt=" + gt + ", wifi=" + wifi
                + ", ble=" + ble + '}';
    }
}
