package app.navigation;

import android.os.Bundle;

/**
 * Every callback is an empty no-op, so subclasses override only the ones they need.
 */
public class LocationEventAdapter
{

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, Bundle extras) {
    }

    public void onLocationEvent(String event, String extra) {
    }

    public void onNavigationUpdate(String event, String extra) {
    }

    public void onErrorEvent(String event, String error) {
    }
}
