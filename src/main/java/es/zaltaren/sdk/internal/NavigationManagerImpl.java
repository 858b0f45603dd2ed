/*
 * Holds at most one navigation session at a time. requestNavigationUpdates validates the request,
 * drops any running session and stores the request, the listener and a new NavigationSession.
 * While running, updateWithLocation forwards each location to that session's navigator, and
 * removeUpdates clears all three fields.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationManager;
import es.zaltaren.sdk.navigation.NavigationRequest;

public class NavigationManagerImpl implements NavigationManager {
    public NavigationRequest request;
    public NavigationListener listener;

    public NavigationSession activeNavigation;
    public NavigationManagerImpl() {}

    @Override
    public void requestNavigationUpdates(NavigationRequest request, NavigationListener listener) throws IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException("listener was null");
        } else if (request == null) {
            throw new IllegalArgumentException("request was null");
        } else if (request.getRoute() == null) {
            throw new IllegalArgumentException("request.route was null");
        } else if (request.getDistanceToGoalThreshold() <= 0) {
            throw new IllegalArgumentException("request.distanceToGoalThreshold was negative or zero");
        } else if (request.getOutsideRouteThreshold() <= 0) {
            throw new IllegalArgumentException("request.outsideRouteThreshold was negative or zero");
        }
        // The old session is discarded before the new one is stored.
        if (isRunning()) {
            removeUpdates();
        }
        this.request = request;
        this.listener = listener;
        this.activeNavigation = new NavigationSession(request, listener);
    }

    @Override
    public boolean updateWithLocation(Location location) {
        // Returns false without using the location when no session is running, so callers can tell
        // whether it was consumed.
        if (isRunning()) {
            NavigationSession navSession = this.activeNavigation;
            if (navSession != null) {
                navSession.navigator.navigate(navSession, location, navSession.listener);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        // All three must be set; requestNavigationUpdates sets them together and removeUpdates
        // clears them together.
        return this.activeNavigation != null && this.listener != null && this.request.getRoute() != null;
    }

    @Override
    public boolean removeUpdates() {
        // Reports whether a session was running before clearing, so a second call returns false.
        boolean wasRunning = isRunning();
        this.request = null;
        this.listener = null;
        this.activeNavigation = null;
        return wasRunning;
    }
}
