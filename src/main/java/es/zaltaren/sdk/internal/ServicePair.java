/*
 * Mutable holder pairing a CalibrationStorage2 with a ReservedPlaceholder; both fields are public
 * and can be replaced after construction.
 */
package es.zaltaren.sdk.internal;

public class ServicePair {
    public CalibrationStorage2 calibrationStorage;
    public ReservedPlaceholder linkedService;

    public ServicePair(CalibrationStorage2 calibrationStorage, ReservedPlaceholder linkedService) {
        this.calibrationStorage = calibrationStorage;
        this.linkedService = linkedService;
    }
}
