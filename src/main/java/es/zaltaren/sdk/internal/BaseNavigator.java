/*
 * Abstract base for navigators. The constructor keeps the request and builds a route matcher from
 * the request's route, that route's coordinate converter and the request's outside-route
 * threshold. Subclasses supply navigate, which receives a session, a location and a listener. The
 * constructor leaves progress null.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;

public abstract class BaseNavigator {

    public final NavigationRequest request;
    public NavigationProgress progress;

    public RouteMatcher router;

    public abstract void navigate(
            NavigationSession session,
            Location location,
            NavigationListener listener);

    public BaseNavigator(NavigationRequest request) {
        this.request = request;
        CoordinateConverter converter =
                request.getRoute().getRouteInfo().getConverter();
        router = new RouteMatcher(
                request.getRoute(),
                converter,
                request.getOutsideRouteThreshold()
        );
    }
}
