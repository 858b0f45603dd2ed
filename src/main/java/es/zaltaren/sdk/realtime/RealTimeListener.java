package es.zaltaren.sdk.realtime;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.realtime.RealTimeData;

/**
 * Receives the locations of the building's other devices at each poll.
 */
public interface RealTimeListener {

    void onUserLocations(RealTimeData data);

    void onError(Error error);
}
