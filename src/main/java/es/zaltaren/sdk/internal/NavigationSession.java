/*
 * Pairs a navigation request with the caller's listener. The constructor records the start time
 * and picks HighQualityNavigator when the request ignores low-quality locations, otherwise
 * RouteNavigator. forwardingListener relays progress, destination-reached and outside-route events
 * unchanged to the caller's listener.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;

public class NavigationSession {
    public final NavigationListener listener;
    public BaseNavigator navigator;
    public final long startTimeMillis;

    public NavigationSession(NavigationRequest navigationRequest, NavigationListener navigationListener) {
        this.listener = navigationListener;
        startTimeMillis = System.currentTimeMillis();
        navigator = navigationRequest.ignoreLowQualityLocations()
            ? new HighQualityNavigator(navigationRequest)
            : new RouteNavigator(navigationRequest);
    }


    /**
     * Each callback reads listener only when an event arrives, so a null listener passed to the
     * constructor fails at the first relayed event rather than at construction.
     */
    public NavigationListener forwardingListener = new NavigationListener() {
        @Override
        public void onProgress(NavigationProgress progress) {
            listener.onProgress(progress);
        }

        @Override
        public void onDestinationReached() {
            listener.onDestinationReached();
        }

        @Override
        public void onUserOutsideRoute() {
            listener.onUserOutsideRoute();
        }
    };
}
