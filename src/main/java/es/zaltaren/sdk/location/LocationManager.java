package es.zaltaren.sdk.location;

/**
 * Starts, updates and stops positioning.
 */
public interface LocationManager {

    /**
     * Error codes of the LOCATION domain are declared by the classes that implement this.
     */
    interface Code {
    }

    /**
     * Keys of the extras of LOCATION errors are declared by the classes that implement this.
     */
    interface PropertyKey {
    }

    void requestLocationUpdates(LocationRequest request, LocationListener listener);

    void updateLocationParameters(LocationParametersUpdate update, LocationParametersUpdateListener listener);

    void removeUpdates(LocationListener listener);

    boolean isRunning();
}
