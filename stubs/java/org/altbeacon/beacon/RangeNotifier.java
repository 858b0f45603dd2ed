// Stand-in for the Android Beacon Library's (org.altbeacon:android-beacon-library) RangeNotifier, which the registry does not serve.
package org.altbeacon.beacon;

import java.util.Collection;

/** Receives, once per scan cycle, the beacons seen in a ranged region. */
public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
