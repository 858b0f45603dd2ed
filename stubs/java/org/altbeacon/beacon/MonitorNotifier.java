// Stand-in for the Android Beacon Library's (org.altbeacon:android-beacon-library) MonitorNotifier, which the registry does not serve.
package org.altbeacon.beacon;

/** Receives entries into and exits from monitored regions. */
public interface MonitorNotifier {
    int INSIDE = 1;
    int OUTSIDE = 0;

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
