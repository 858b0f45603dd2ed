package app.poi;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.navigation.AnalyticsSink;

/**
 * Forwards analytics events to Firebase Analytics. The event string passed in becomes the event
 * name.
 */
public class FirebaseEventTracker extends AnalyticsSink {
    private final FirebaseAnalytics analytics;
    private final String categoryKey = "category";
    private final String valueKey = "value";
    private final String labelKey = "label";
    private final String detailsKey = "details";

    public FirebaseEventTracker(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String event, Bundle params) {
        analytics.logEvent(event, params);
    }

    /**
     * Events without details are logged with no parameters.
     */
    @Override
    public void logEvent(String event) {
        logWithoutParams(event);
    }

    @Override
    public void logDetail(String event, String details) {
        // Details and error text all go under the single "details" parameter, so the three
        // callbacks share one key.
        Bundle params = new Bundle();
        params.putString(detailsKey, details);
        logEvent(event, params);
    }

    @Override
    public void onProviderDisabled(String provider) {
        logWithoutParams(provider);
    }

    @Override
    public void logEvent(String event, String details) {
        Bundle params = new Bundle();
        params.putString(detailsKey, details);
        logEvent(event, params);
    }

    @Override
    public void logError(String event, String error) {
        Bundle params = new Bundle();
        params.putString(detailsKey, error);
        logEvent(event, params);
    }

    public void logWithoutParams(String message) {
        analytics.logEvent(message, null);
    }
}
