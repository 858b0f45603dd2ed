package es.zaltaren.sdk.directions;

import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.utils.Handler;

/**
 * Computes routes inside buildings.
 */
public interface DirectionsManager {

    /**
     * Starts computing a route; the route or the error arrives on the handler.
     *
     * @return whether the request was accepted
     */
    boolean requestDirections(DirectionsRequest request, Handler<Route> callback);
}
