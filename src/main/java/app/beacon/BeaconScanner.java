/*
 * Turns Bluetooth beacon ranging into location fixes for the navigation controller. startScanning
 * configures the shared BeaconManager and binds the context, which must implement BeaconConsumer.
 * startMonitoring loads the known-beacon list and registers two notifiers: a monitor notifier that
 * starts ranging only when the region is entered while bound, and a range notifier. Each ranging
 * callback drops weak signals, sorts the rest strongest first and looks for a known beacon. A
 * match passes its coordinates and level to processLocation; no match marks the fix inaccurate.
 * The known list is fetched asynchronously into beacons and retried from the ranging callback
 * while it is still null.
 */
package app.beacon;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

import android.content.Context;
import android.location.Location;
import android.os.RemoteException;

import app.config.AppConfig;

import com.meldetro.dizinav.content.KnownBeacon;

import app.network.ApiClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.navigation.DebugLog;

/**
 * Ranges nearby beacons, matches one against the loaded list of known beacons and reports its location to
 * the location engine.
 */
public class BeaconScanner {
    private static final String TAG = "f";

    /**
     * Used both as the Android context and, after a cast, as the BeaconConsumer that is bound,
     * checked and unbound; a context that does not implement that interface fails with
     * ClassCastException at those casts.
     */
    private final Context context;
    private final BeaconManager beaconManager;
    /**
     * Null until a fetch delivers a non-null list; while null, ranging callbacks report nothing
     * and trigger reloads instead.
     */
    private List<KnownBeacon> beacons;
    /**
     * Wall-clock milliseconds of the last reload made from onRangedBeacons; because it starts at
     * 0, the first such callback reloads at once.
     */
    private long lastScanTime;

    public BeaconScanner(Context context) {
        this.context = context;
        this.beaconManager = BeaconManager.getInstanceForApplication(context);
    }

    private List<KnownBeacon> parseBeacons(String json, Context context){
        return KnownBeacon.fromJsonArray(json, context);
    }

    /**
     * Returns the first known beacon whose UUID equals id1, major equals id2 and minor equals id3
     * as strings; list order decides the winner.
     */
    private KnownBeacon findMatchingBeacon(List<Beacon> beaconsList) {
        // The outer loop runs over ranged beacons and the inner one over known beacons, so with a
        // list sorted strongest first, the strongest ranged beacon that has any known match wins.
        // A known beacon with major 7 matches only an id2 whose string form is "7".
        for (Beacon beacon : beaconsList) {
            for (final KnownBeacon knownBeacon : beacons) {
                try {
                    if (knownBeacon.getUuid().equals(beacon.getId1().toString()) &&
                            beacon.getId2().toString().equals(String.valueOf(knownBeacon.getMajor())) &&
                            beacon.getId3().toString().equals(String.valueOf(knownBeacon.getMinor()))) {

                        return knownBeacon;
                    }
                } catch (final Exception e) {
                    // An exception for one pair, such as a null identifier, is printed and the
                    // search goes on with the next known beacon.
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Runs asynchronously, and results arrive in onBeaconsLoaded. On an error only a fixed message
     * is logged and beacons keeps its value, so a null list is retried later.
     */
    private void loadBeacons() {
        ApiClient.fetchBeaconInfo(AppConfig.getInstance().getVenueId())
                .map(this::parseStoredBeacons)
                .subscribe(this::onBeaconsLoaded, BeaconScanner::logParseError, BeaconScanner::onLoadComplete);
    }

    private Location toLocation(final KnownBeacon knownBeacon) {
        // Only longitude and latitude are set; the floor level travels separately as an argument
        // to processLocation.
        final Location location = new Location("bluetooth");
        location.setLongitude(knownBeacon.getLongitude());
        location.setLatitude(knownBeacon.getLatitude());

        return location;
    }

    private List<KnownBeacon> parseStoredBeacons(final String jsonString) {
        return parseBeacons(jsonString, context);
    }

    private static void logParseError(final Throwable error) {
        DebugLog.error("Orphan", "Error of beacons parsing");
    }

    private static void onLoadComplete() {
    }

    @SuppressWarnings("unchecked")
    private void onRangedBeacons(final Collection beaconsList, final Region region) {
        // Runs on every callback, before any early return, so orphan mode is started even when no
        // fix follows.
        if (!AppConfig.getNavigationController().isOrphanActive()) {
            AppConfig.getNavigationController().startOrphan();
        }

        if (beacons == null) {
            if (System.currentTimeMillis() - lastScanTime > 10000) { // Retry loading the beacon list at most every 10 seconds
                loadBeacons();

                lastScanTime = System.currentTimeMillis();
            }

            return;
        }

        // An empty collection ends the callback here; a null one skips every block below and
        // reports nothing.
        if (beaconsList != null && beaconsList.size() == 0) {
            return;
        }

        try {
            if(beaconsList != null) {
                for(Iterator<Beacon> it = beaconsList.iterator(); it.hasNext(); ) {
                    Beacon beacon = it.next();
                    // Signals weaker than -80 dBm are removed in place: -80 stays, -81 goes. If
                    // removal throws, the exception is printed and the steps below run on whatever
                    // is left.
                    if (beacon.getRssi() < -80) {
                        it.remove();
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Every ranged beacon was too weak, so neither a fix nor an inaccurate mark is reported.
        if (beaconsList != null && beaconsList.size() == 0) {
            return;
        }

        if (beaconsList != null) {
            // Sorting works on this copy, so the notifier's collection keeps its order.
            final ArrayList<Beacon> sortedBeacons = new ArrayList<>((Collection<? extends Beacon>) beaconsList);

            // There are Beacons here...
            try {
                // Descending RSSI, so -50 sorts before -79 and is tried first for a match.
                Collections.sort(sortedBeacons, Collections.reverseOrder(new RssiComparator()));
            } catch (ClassCastException | UnsupportedOperationException | IllegalArgumentException e) {
                e.printStackTrace();

                // A failed sort ends the callback without a fix or an inaccurate mark.
                return;
            }

            final KnownBeacon matchedBeacon = findMatchingBeacon(sortedBeacons);

            if (matchedBeacon != null) {
                // A match marks a fix and feeds its location with the source tag "orphan"; no
                // match among the strong beacons marks the fix inaccurate.
                AppConfig.getNavigationController().markOrphanFix();
                AppConfig.getNavigationController().processLocation(toLocation(matchedBeacon), "orphan", context, matchedBeacon.getLevel(), null);
            } else {
                AppConfig.getNavigationController().markOrphanInaccurate();
            }
        }
    }

    private void onBeaconsLoaded(List<KnownBeacon> list) {
        // A null list leaves beacons null, so ranging keeps retrying. An empty list stops the
        // retries, and every later callback with strong beacons ends in markOrphanInaccurate.
        beacons = list;

        if (list != null) {
            DebugLog.debug(TAG, "Received list of orphan beacons");
        }
    }

    /**
     * Registers the monitor and range notifiers and starts monitoring a single region with a fixed
     * identifier; ranging itself begins only in didEnterRegion. Each call adds another pair of
     * notifiers.
     */
    public void startMonitoring() {
        if (beaconManager == null) {
            return;
        }
        if (beacons == null) {
            loadBeacons();
        }
        final Region region = new Region(
                "myBeacons",
                Identifier.parse("11c7f1f8-3058-b733-cb03-110ea9c11254"),
                null, null);
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    // Ranging starts only if the consumer is already bound, so startScanning must
                    // have bound it first; otherwise the region entry is ignored.
                    if (beaconManager.isBound((BeaconConsumer) context)) {
                        beaconManager.startRangingBeaconsInRegion(region);
                        AppConfig.getNavigationController().enableOrphanPrecision();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                try {
                    if (beaconManager.isBound((BeaconConsumer) context)) {
                        beaconManager.stopRangingBeaconsInRegion(region);
                    }
                } catch (final RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
            }
        });

        beaconManager.addRangeNotifier(this::onRangedBeacons);
        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
            // Marked accurate as soon as monitoring starts, before any beacon has been ranged.
            AppConfig.getNavigationController().markOrphanAccurate();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a parser layout, sets a 1000 ms scan every 10000 ms in foreground mode, and binds the
     * consumer; the isBound checks in the monitor notifier and stopScanning depend on this
     * binding.
     */
    public void startScanning() {
        if (beaconManager == null) {
            return;
        }
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.setForegroundScanPeriod(1000);
        beaconManager.setForegroundBetweenScanPeriod(10000);
        beaconManager.setBackgroundMode(false);
        beaconManager.bind((BeaconConsumer) context);
    }

    public void stopScanning() {
        try {
            // Unbinding and stopOrphan happen only while bound, so a second call does nothing.
            if (beaconManager != null && beaconManager.isBound((BeaconConsumer) context)) {
                beaconManager.unbind((BeaconConsumer) context);
                AppConfig.getNavigationController().stopOrphan();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders by ascending RSSI; the caller reverses it to get the strongest first.
     */
    static class RssiComparator implements Comparator<Beacon> {
        public int compare(final Beacon b1, final Beacon b2){
            return Integer.compare(b1.getRssi(), b2.getRssi());
        }
    }
}
