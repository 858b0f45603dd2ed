package app.navigation;

import android.os.Bundle;

/**
 * Every callback is an empty no-op, so subclasses override only the ones they need.
 */
public class AnalyticsSink
{

    public void onProviderDisabled(String provider) {
    }

    public void logEvent(String event) {
    }

    public void logEvent(String event, Bundle params) {
    }

    public void logEvent(String event, String details) {
    }

    public void logDetail(String event, String details) {
    }

    public void logError(String event, String error) {
    }
}
