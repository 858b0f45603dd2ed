package es.zaltaren.sdk.navigation;

import es.zaltaren.sdk.model.location.Location;

/**
 * Guides the user along a route from the locations it is given.
 */
public interface NavigationManager {

    void requestNavigationUpdates(NavigationRequest request, NavigationListener listener);

    /**
     * @return whether a navigation is running and took the location
     */
    boolean updateWithLocation(Location location);

    boolean isRunning();

    /**
     * @return whether a navigation was running
     */
    boolean removeUpdates();
}
