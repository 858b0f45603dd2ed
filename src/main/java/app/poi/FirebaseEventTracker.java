package app.poi;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.navigation.LocationEventAdapter;

/**
 * Forwards location callbacks to Firebase Analytics. The message or provider string passed in
 * becomes the event name.
 */
public class FirebaseEventTracker extends LocationEventAdapter {
    private final FirebaseAnalytics analytics;
    private final String categoryKey = "category";
    private final String valueKey = "value";
    private final String labelKey = "label";
    private final String detailsKey = "details";

    public FirebaseEventTracker(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onStatusChanged(String event, Bundle extra) {
        analytics.logEvent(event, extra);
    }

    /**
     * Provider names are logged as event names, with no parameters.
     */
    @Override
    public void onProviderEnabled(String provider) {
        logWithoutParams(provider);
    }

    @Override
    public void onNavigationUpdate(String message, String route) {
        // Route, location and error text all go under the single "details" parameter, so the three
        // callbacks share one key.
        Bundle params = new Bundle();
        params.putString(detailsKey, route);
        onStatusChanged(message, params);
    }

    @Override
    public void onProviderDisabled(String provider) {
        logWithoutParams(provider);
    }

    @Override
    public void onLocationEvent(String message, String location) {
        Bundle params = new Bundle();
        params.putString(detailsKey, location);
        onStatusChanged(message, params);
    }

    @Override
    public void onErrorEvent(String message, String errorMessage) {
        Bundle params = new Bundle();
        params.putString(detailsKey, errorMessage);
        onStatusChanged(message, params);
    }

    public void logWithoutParams(String message) {
        analytics.logEvent(message, null);
    }
}
