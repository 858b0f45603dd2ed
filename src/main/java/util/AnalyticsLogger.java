package util;

import android.os.Bundle;

import app.navigation.LocationEventAdapter;

/**
 * The analytics facade every screen logs through (AppConfig.analytics); it hands each event on to
 * the sink the Application gives (Firebase).
 */
public class AnalyticsLogger {
    private LocationEventAdapter sink = new LocationEventAdapter();

    public void setSink(LocationEventAdapter sink) {
        this.sink = sink;
    }

    public void logEvent(String event) {
        sink.onProviderEnabled(event);
    }

    public void logEvent(String event, String details) {
        sink.onLocationEvent(event, details);
    }

    public void logEvent(String event, Bundle params) {
        sink.onStatusChanged(event, params);
    }

    public void logRatingAction(String action) {
        logEvent("RATING", action);
    }

    public void logDetail(String event, String details) {
        sink.onNavigationUpdate(event, details);
    }

    public void logError(String event, String error) {
        sink.onErrorEvent(event, error);
    }
}
