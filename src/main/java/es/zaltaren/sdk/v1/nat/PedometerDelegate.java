package es.zaltaren.sdk.v1.nat;

/**
 * This interface is implemented by providers that pass sensor information
 * to the native pedometer.
 */
public interface PedometerDelegate {

    /**
     * NativePedometerProvider sends BY_CAR as '1' and BY_FOOT as '0'.
     */
    enum PedometerMode {
        BY_FOOT, BY_CAR
    }
}
