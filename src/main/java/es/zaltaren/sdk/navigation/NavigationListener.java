package es.zaltaren.sdk.navigation;

import es.zaltaren.sdk.model.navigation.NavigationProgress;

/**
 * Follows a navigation along a route.
 */
public interface NavigationListener {

    void onProgress(NavigationProgress progress);

    void onDestinationReached();

    void onUserOutsideRoute();
}
