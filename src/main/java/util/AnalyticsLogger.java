package util;

import android.os.Bundle;

import app.navigation.AnalyticsSink;

/**
 * The analytics facade every screen logs through (AppConfig.analytics); it hands each event on to
 * the sink the Application gives (Firebase).
 */
public class AnalyticsLogger {
    private AnalyticsSink sink = new AnalyticsSink();

    public void setSink(AnalyticsSink sink) {
        this.sink = sink;
    }

    public void logEvent(String event) {
        sink.logEvent(event);
    }

    public void logEvent(String event, String details) {
        sink.logEvent(event, details);
    }

    public void logEvent(String event, Bundle params) {
        sink.logEvent(event, params);
    }

    public void logRatingAction(String action) {
        logEvent("RATING", action);
    }

    public void logDetail(String event, String details) {
        sink.logDetail(event, details);
    }

    public void logError(String event, String error) {
        sink.logError(event, error);
    }
}
