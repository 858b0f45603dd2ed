/*
 * Runnable that passes an already computed route to the callback's onSuccess when run; the
 * directions manager argument is accepted but not stored.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.utils.Handler;

public class RouteDeliveryTask implements Runnable {

    public final Handler<Route> callback;
    public final Route route;

    public RouteDeliveryTask(DefaultDirectionsManager directionsManager, Handler<Route> callback, Route route) {
        this.callback = callback;
        this.route = route;
    }

    @Override
    public void run() {
        callback.onSuccess(route);
    }
}
