package es.zaltaren.sdk.realtime;

/**
 * Polls the locations of the other devices in a building.
 */
public interface RealTimeManager {

    void requestRealTimeUpdates(RealTimeRequest request, RealTimeListener listener);

    void removeRealTimeUpdates();

    boolean isRunning();
}
