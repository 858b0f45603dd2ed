/*
 * Chooses among three location feeds tagged "orphan", "indoor" and "gps", and publishes the chosen
 * fix as a MapLocation to one ServiceCallback. processLocation converts or accepts a map position
 * per feed and may yield to a more precise feed or start and stop GPS. Then publishLocation
 * records the fix in shared state and posts the listener call on callbackHandler. Most state is
 * static volatile, so every instance shares it; only the enabled flags, thresholds and handlers
 * are per instance. Indoor precision relies on startCounting, whose 5-second cycle snapshots the
 * update counts that isIndoorPrecise reads.
 */
package app.navigation;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import app.config.AppConfig;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.app.MapFragment;
import com.meldetro.dizinav.content.Axis;
import com.meldetro.dizinav.content.Coordinate;
import com.meldetro.dizinav.content.GeoLocation;
import com.meldetro.dizinav.content.Heading;
import com.meldetro.dizinav.content.MapLocation;
import com.meldetro.dizinav.service.IndoorLocationService;

import java.util.ArrayList;
import java.util.List;

import floorplan.FloorPlan;
import floorplan.FloorPlanSet;
import geo.GeoPoint;
import model.FloorId;

public class NavigationController
{

    /**
     * Accuracy state per feed, set by the markGps and markOrphan methods and starting as
     * UNDEFINED.
     */
    public enum AccuracyState {
        UNDEFINED,
        ACCURATE,
        INACCURATE,
        NO_LOCATION_AVAILABLE
    }

    public enum HeadingSource {IPS, COMPASS}

    private static final String TAG = "s";
    private static volatile GeoLocation lastGeoLocation;
    private static volatile float accuracyThreshold;
    private static volatile long gpsStartTime;
    private static volatile long gpsStopTime;
    private static volatile long lastGpsTime;
    private static volatile long orphanStartTime;
    private static volatile long orphanStopTime;
    private static volatile long lastOrphanTime;
    private static volatile long indoorStartTime;
    private static volatile long indoorStopTime;
    private static volatile long lastIndoorTime;
    private static volatile long lastHeadingTime;
    private static volatile long lastUpdateTime;
    private static volatile boolean indoorPrecise;
    private static volatile boolean orphanPrecise;
    private static volatile boolean gpsActive;
    private static volatile boolean orphanActive;
    private static volatile boolean indoorActive;
    private static volatile boolean running;
    private static volatile boolean locationRequested;
    private static volatile IndoorLocationService.ServiceCallback locationListener;
    private static volatile Heading lastHeading;
    private static volatile HeadingSource headingSource;
    private static volatile MapLocation lastLocation;
    private static volatile long updateInterval;
    private static volatile AccuracyState orphanAccuracy = AccuracyState.UNDEFINED;
    private static volatile AccuracyState gpsAccuracy = AccuracyState.UNDEFINED;
    private static volatile String locationSource = "none";
    private static volatile int indoorUpdateCount;
    private static volatile int lastIndoorUpdateCount;
    private static volatile int orphanUpdateCount;
    private static volatile int lastOrphanUpdateCount;
    private final boolean gpsEnabled;
    private final boolean orphanEnabled;
    private final boolean indoorEnabled;
    private final Handler callbackHandler;
    private final int orphanThreshold;
    private final int indoorThreshold;
    private final int gpsThreshold;
    /**
     * hasAccurateFixes needs more than this many accurate fixes, that is at least 3.
     */
    private final int sampleSize = 2;
    /**
     * Holds at most 10 recent GPS fixes, oldest first; every constructor replaces it and each
     * counter reset empties it.
     */
    private static volatile List<Location> recentLocations;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the controller must be
     * built on a thread that has one.
     */
    private final Handler timeoutHandler = new Handler();
    private final Runnable timeoutTask = this::resetCounters;
    private static volatile boolean firstLocationLogged = false;

    public NavigationController(boolean gpsEnabled, boolean orphanEnabled, boolean indoorEnabled, Handler callbackHandler,
                                int orphanThreshold, int indoorThreshold, int gpsThreshold) {
        this.gpsEnabled = gpsEnabled;
        this.orphanEnabled = orphanEnabled;
        this.indoorEnabled = indoorEnabled;
        this.callbackHandler = callbackHandler;
        this.orphanThreshold = orphanThreshold;
        this.indoorThreshold = indoorThreshold;
        this.gpsThreshold = gpsThreshold;
        // Replaces the shared list, which drops the fixes gathered through any earlier instance.
        recentLocations = new ArrayList<>(10);

    }

    private static void notifyHeading(Heading heading, HeadingSource headingSource) {
        if (locationListener != null) {
            locationListener.onLocationStateChanged(heading, headingSource);
        }
    }

    /**
     * Runs later on callbackHandler and reads the listener again then, so a listener cleared in
     * between receives nothing.
     */
    private static void notifyLocation(MapLocation lastLocation, String locationSource) {
        if (locationListener != null && lastLocation != null && locationSource != null) {
            locationListener.onLocationUpdate(lastLocation, false, locationSource);
        }
    }

    private void addRecentLocation(Location location) {
        // Sliding window of 10: the oldest fix is dropped before the new one is added.
        if (recentLocations.size() == 10) {
            recentLocations.remove(0);
        }
        recentLocations.add(location);
    }

    private void startGpsIfNeeded(Context context) {
        // onLocationLost fires before startGps, which also sets locationRequested so that indoor
        // fixes start yielding to fresh GPS fixes.
        if (gpsEnabled && !gpsActive && locationListener != null) {
            MessageToast.show(context, "startGps");
            locationListener.onLocationLost();
            startGps();
        }
    }


    private void stopGpsIfNeeded(Context context) {
        if (gpsEnabled && gpsActive && locationListener != null) {
            MessageToast.show(context, "stopGps");
            locationListener.onStatusRefresh();
            stopGps();
        }
    }

    /**
     * Shared state is updated at once on the caller's thread, before the listener call is posted,
     * so the getters see the new fix before the listener does.
     */
    private void publishLocation(MapLocation location, String source, float threshold) {
        setLastLocation(location);
        markLocationUpdate();
        setLocationSource(source);
        setAccuracyThreshold(threshold);
        callbackHandler.post(() -> notifyLocation(location, source));
    }

    public static boolean isRunning() {
        return running;
    }

    private boolean hasAccurateFixes() {
        int count = 0;
        for (Location location : recentLocations) {
            // Example: accuracies 4, 12, 9 and 10 give 3 fixes of 10 m or better, which is more
            // than 2, so the result is true; with only 2 such fixes it is false.
            if (location.getAccuracy() <= 10.0F) {
                count++;
            }
        }
        return count > sampleSize;
    }

    /**
     * Runs on timeoutHandler every 5 seconds while running. The counts of the ending window are
     * copied to the last fields before being zeroed, so isIndoorPrecise judges the last complete
     * window and not a partly filled one.
     */
    private void resetCounters() {
        lastIndoorUpdateCount = indoorUpdateCount;
        lastOrphanUpdateCount = orphanUpdateCount;
        DebugLog.debug(TAG, "Reset counter");
        indoorUpdateCount = 0;
        orphanUpdateCount = 0;
        if (recentLocations.size() > 0) {
            recentLocations.clear();
        }

        // Posting again here keeps the cycle going; stopCounting ends it by clearing running and
        // removing the pending task.
        if (running) {
            startCounting();
        } else {
            Log.d(TAG, "Stop counter");
        }
    }

    public void setAccuracyThreshold(float newThreshold) {
        accuracyThreshold = newThreshold;
    }

    public void markGpsAccurate() {
        gpsAccuracy = AccuracyState.ACCURATE;
    }

    public void markGpsInaccurate() {
        gpsAccuracy = AccuracyState.INACCURATE;
    }

    public void requestLocation() {
        locationRequested = true;
    }

    public void cancelLocationRequest() {
        locationRequested = false;
    }

    public void markGpsFix() {
        lastGpsTime = System.currentTimeMillis();
    }

    /**
     * Each start and stop method does nothing when its feed was disabled in the constructor.
     */
    public void startGps() {
        if (gpsEnabled) {
            gpsActive = true;
            DebugLog.debug(TAG, "GPS mode started!");
            gpsStartTime = System.currentTimeMillis();
            locationRequested = true;
        }
    }

    public void stopGps() {
        if (gpsEnabled) {
            gpsActive = false;
            DebugLog.debug(TAG, "GPS mode stopped!");
            gpsStopTime = System.currentTimeMillis();
            locationRequested = false;
        }
    }

    public void markHeadingTime() {
        lastHeadingTime = System.currentTimeMillis();
    }

    public void setUpdateInterval(long interval) {
        updateInterval = interval;
    }

    public void markIndoorPrecise() {
        indoorPrecise = true;
    }

    public void clearIndoorPrecise() {
        indoorPrecise = false;
    }

    public void markIndoorTime() {
        lastIndoorTime = System.currentTimeMillis();
    }

    public void startIndoor() {
        if (indoorEnabled) {
            indoorActive = true;
            DebugLog.debug(TAG, "Indoor mode started!");
            indoorStartTime = System.currentTimeMillis();
        }
    }

    public void stopIndoor() {
        if (indoorEnabled) {
            indoorActive = false;
            DebugLog.debug(TAG, "Indoor mode stopped!");
            indoorStopTime = System.currentTimeMillis();
            // Leaving indoor mode also clears its precision flag, so isIndoorPrecise turns false
            // at once.
            indoorPrecise = false;
        }
    }

    public void setLastGeoLocation(GeoLocation location) {
        lastGeoLocation = location;
    }

    public void setLastHeading(Heading heading, HeadingSource source) {
        lastHeading = heading;
        headingSource = source;
    }

    public void setLastLocation(MapLocation location) {
        lastLocation = location;
    }

    public void setLocationSource(String source) {
        locationSource = source;
    }

    public void markLocationUpdate() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public void markOrphanAccurate() {
        orphanAccuracy = AccuracyState.ACCURATE;
    }

    public void enableOrphanPrecision() {
        orphanPrecise = true;
    }

    public void markOrphanInaccurate() {
        orphanAccuracy = AccuracyState.INACCURATE;
    }

    public void disableOrphanPrecision() {
        orphanPrecise = false;
    }

    public void markOrphanFix() {
        lastOrphanTime = System.currentTimeMillis();
    }

    public void startOrphan() {
        if (orphanEnabled) {
            orphanActive = true;
            DebugLog.debug(TAG, "Orphan mode started!");
            orphanStartTime = System.currentTimeMillis();
        }
    }

    public void stopOrphan() {
        if (orphanEnabled) {
            orphanActive = false;
            DebugLog.debug(TAG, "Orphan mode stopped!");
            orphanStopTime = System.currentTimeMillis();
            orphanPrecise = false;
        }
    }

    /**
     * Each call posts one more resetCounters task and each task posts itself again, so calling
     * this twice runs two overlapping cycles; stopCounting removes all of them.
     */
    public void startCounting() {
        running = true;
        int timeThreshold = 5;
        timeoutHandler.postDelayed(timeoutTask, timeThreshold * 1000);
    }

    public void setLocationListener(IndoorLocationService.ServiceCallback listener) {
        locationListener = listener;
    }

    public synchronized void processLocation(Location location, String mode, Context context, int floor, MapLocation mapLocation) {
        // Logged once per process because the flag is static; the value is the milliseconds since
        // AppConfig.launchTime.
        if (!firstLocationLogged && !MapActivity.sessionActive) {
            long t = System.currentTimeMillis() - AppConfig.launchTime;
            AppConfig.analytics.logEvent(TimingEvent.FIRST_LOC_TIME.toString(), String.valueOf(t));
            firstLocationLogged = true;
        }
        DebugLog.debug(TAG, "determineNavigationMode: " + mode);
        MapLocation mapLocation2;
        if ("orphan".equals(mode) && orphanEnabled) {
            orphanUpdateCount++;
            // With orphanThreshold 1, orphan fixes drive GPS: it is stopped while indoor is
            // precise and started otherwise. Each helper acts only if GPS is enabled, is in the
            // opposite state and a listener is set.
            if(orphanThreshold == 1) {
                if (isIndoorPrecise()) {
                    stopGpsIfNeeded(context);
                } else {
                    startGpsIfNeeded(context);
                }
                DebugLog.debug(TAG, "Orphan is precise. Stop gps");

            }
            // A null resolution ends the call. Nothing is published and the orphan fix time stays
            // unchanged. A level with a plan in the indoor service's building (the map's) is placed
            // on that plan, the campus level on the campus map.
            FloorPlanSet building = locationListener instanceof MapFragment ? ((MapFragment) locationListener).getBuildingInfo() : null;
            // Levels are looked up as FloorId strings, so floor 2 is looked up as "2".
            FloorPlan plan = building == null ? null : building.getFloorPlan(new FloorId(String.valueOf(floor)));
            if (plan != null) {
                Coordinate point = plan.toCoordinate(new GeoPoint(location.getLatitude(), location.getLongitude(), plan.getFloor()));
                mapLocation2 = new MapLocation(new PointF((float) point.x, (float) point.y), floor, location.getAccuracy(), Axis.NONE);
            } else {
                mapLocation2 = LocationUtils.resolveLocation(location, context, floor, true);
            }
            if (mapLocation2 == null) {
                return;
            }
            publishLocation(mapLocation2, "orphan", AppConfig.getInstance().getAccuracyThreshold());
            markOrphanFix();
            DebugLog.debug(TAG, "Received location from orphan");
        } else if ("indoor".equals(mode) && indoorEnabled) {
            indoorUpdateCount++;

            DebugLog.debug("tst", "indoorUpdatesCounter " + indoorUpdateCount);

            // This applies only when indoorThreshold is 2 and orphanThreshold is 1. A precise
            // orphan feed then makes indoor fixes be ignored entirely; otherwise GPS is stopped in
            // favour of indoor when it is the current source and was started more than 10 s ago.
            if (indoorThreshold == 2) {
                if (orphanThreshold == 1) {
                    if(!isOrphanPrecise()) {
                        DebugLog.debug("tst", "indoor update, indoor is precise and frequent true");
                        if (getLocationSource() != null && getLocationSource().equals("gps")) {
                            if (System.currentTimeMillis() - gpsStartTime > 10000) {
                                stopGpsIfNeeded(context);
                            }
                        }

                    } else {
                        DebugLog.debug(TAG, "Indoor -> orphan is precise");
                        return;
                    }
                }
            }

            // Indoor fixes arrive already converted as mapLocation; a null one is neither
            // published nor timed.
            if (mapLocation == null) {
                return;
            }

            // The indoor fix is published unless a GPS fix was marked within the last 5 s while a
            // location is requested and both feeds have reported before. Example: lastGpsTime 3 s
            // ago with locationRequested true skips this fix, while 6 s ago publishes it.
            if (lastIndoorTime == 0 || lastGpsTime == 0 || !locationRequested || System.currentTimeMillis() - lastGpsTime > 5000) {
                DebugLog.debug("tst", "indoor update, updating location");
                publishLocation(mapLocation, "indoor", AppConfig.getInstance().getAccuracyThreshold());
                markIndoorTime();
            }

            if (System.currentTimeMillis() - lastGpsTime <= 5000) {
                DebugLog.debug("tst", "indoor update, waiting for gps threshold filtered location");
            }

            DebugLog.debug(TAG, "Received location from indoor");
        } else if ("gps".equals(mode) && gpsEnabled) {
            addRecentLocation(location);
            // With gpsThreshold 3, a fix worse than 5 m gives way to a precise orphan or indoor
            // feed unless the recent window already holds at least 3 fixes of 10 m or better.
            if (gpsThreshold == 3 && location.getAccuracy() > 5.0F && !hasAccurateFixes()) {
                if (isOrphanPrecise()) {
                    DebugLog.debug(TAG, "Gps -> orphan is precise");
                    return;
                }
                if (isIndoorPrecise()) {
                    DebugLog.debug(TAG, "Gps -> indoor is precise");
                    return;
                }
            }

            // When the listener reports dead-zone mode, the fix is placed on the configured
            // dead-zone floor instead of the reported one.
            mapLocation2 = LocationUtils.resolveLocation(location, context,
                    locationListener != null && locationListener.isDeadzoneEnabled() ? AppConfig.getInstance().getDeadzoneFloor() : floor, true);
            if (mapLocation2 == null) {
                return;
            }
            if (!MapFragment.startNavigationOnLoad) {
                DebugLog.debug("tst", "gps update, updating location");
                // The published threshold scales with the fix: accuracy 8 m and a configured
                // threshold of 10 give 8 × (10 / 5) = 16.
                float threshold = location.getAccuracy() * (AppConfig.getInstance().getAccuracyThreshold() / 5.0F);
                publishLocation(mapLocation2, "gps", threshold);
            }

            // Runs even when startNavigationOnLoad suppresses publishing, so such GPS fixes still
            // hold back indoor publishing for 5 s.
            markGpsFix();
            DebugLog.debug(TAG, "Received location from gps");
        } else {
            DebugLog.warn(TAG, "Unknown navigation mode!");
        }
    }

    public void stopCounting() {
        running = false;
        // removeCallbacks removes every pending resetCounters post, which ends all cycles.
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    public float getAccuracyThreshold() {
        // 0 counts as unset, so the configured threshold is returned until a fix is published.
        return accuracyThreshold == 0.0F ? AppConfig.getInstance().getAccuracyThreshold() : accuracyThreshold;
    }

    public long getGpsStartTime() {
        return gpsStartTime;
    }

    public void clearLocationListener() {
        locationListener = null;
    }

    public long getLastHeadingTime() {
        return lastHeadingTime;
    }

    public void updateHeading(Heading heading, HeadingSource source) {
        setLastHeading(heading, source);
        // The heading is stored even when it is not delivered; the heading time advances only when
        // a listener call is posted.
        if (heading != null && locationListener != null) {
            callbackHandler.post(() -> notifyHeading(heading, source));

            markHeadingTime();
        } else {
            Log.d(TAG, "Cannot update heading. Listener is null");
        }
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    public GeoLocation getLastGeoLocation() {
        return lastGeoLocation;
    }

    public Heading getLastHeading() {
        return lastHeading;
    }

    public HeadingSource getHeadingSource() {
        return headingSource;
    }

    public MapLocation getLastLocation() {
        return lastLocation;
    }

    public String getLocationSource() {
        return locationSource;
    }

    public boolean isLocationRequested() {
        return locationRequested;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isGpsActive() {
        return gpsActive;
    }

    public boolean isIndoorPrecise() {
        DebugLog.debug("tst", "indoorUpdatesCounter " + indoorUpdateCount);
        // Needs more than 3 indoor updates in the last completed 5 s window, the precise flag, and
        // an indoor publish within the last 10 s; lastIndoorTime is set only by markIndoorTime,
        // which processLocation calls after publishing.
        return lastIndoorUpdateCount > 3 && indoorPrecise && lastIndoorTime != 0 && System.currentTimeMillis() - lastIndoorTime <= 10000;
    }

    public boolean isOrphanAccurate() {
        // Returns the bare flag, without the 10-second freshness check of isOrphanPrecise.
        return orphanPrecise;
    }

    public boolean isOrphanEnabled() {
        return orphanEnabled;
    }

    public boolean isOrphanActive() {
        return orphanActive;
    }

    public boolean isOrphanPrecise() {
        // The flag counts only while an orphan fix has been marked within the last 10 s.
        return orphanPrecise && lastOrphanTime != 0 && System.currentTimeMillis() - lastOrphanTime <= 10000;
    }
}
