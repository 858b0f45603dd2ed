/*
 * Runs indoor positioning as an Android service. On creation it starts the positioning SDK, turns
 * the heading-rate preference into the navigation controller's update interval, fetches the
 * building's floor plans in the background and registers a deadzone filter. Each start request
 * asks for location updates, goes foreground and starts one static watchdog thread that stops the
 * service once the app has been out of the foreground for over four minutes. Each SDK fix is
 * mapped to a floor plan, filtered, converted to plan coordinates and pushed into the shared
 * navigation controller, and a changed bearing becomes a heading. Clients bind to read building
 * and floor data and register the one ServiceCallback.
 */
package com.meldetro.dizinav.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;

import ids.BoolIds;
import app.ids.DrawableRes;
import app.ids.StringIds;

import navigation.EventNames;
import app.navigation.MessageToast;
import app.navigation.NavigationController;
import app.navigation.TimingEvent;
import app.navigation.DebugLog;
import app.navigation.PointMath;

import com.google.android.gms.maps.model.LatLng;
import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.content.Axis;
import com.meldetro.dizinav.content.Coordinate;
import com.meldetro.dizinav.content.GeoLocation;
import com.meldetro.dizinav.content.Heading;
import com.meldetro.dizinav.content.MapLocation;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.utils.Handler;

import floorplan.FloorPlanSet;
import floorplan.FloorPlan;

import positioning.PositionListener;

import mapping.FloorMapper;
import indoor.ZaltarenFloorPlanSet;
import floors.FloorKey;
import geo.GeoPoint;
import filters.LocationFilter;
import filters.DeadzoneFilter;
import settings.SdkConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The static flags below are shared by every instance in the process and are overwritten by
 * onSharedPreferenceChanged when their preference changes.
 */
public class IndoorLocationService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, PositionListener {
    private FloorPlanSet buildingInfo;
    private static final String TAG = IndoorLocationService.class.getSimpleName();
    /**
     * Read once, when the class is loaded, from the configured minimum search length.
     */
    private static final int maxItems = AppConfig.getConfig().getMinSearchLength();
    /**
     * False by default, so isFiltered skips every DeadzoneFilter until the deadzone preference
     * turns it on.
     */
    public static boolean useDeadzones = false;
    public static boolean useSpecialHeadings = true;
    public static boolean useAxises = true;
    public static boolean useSenionlabStaging = false;

    /**
     * One watchdog per process: onStartCommand creates it only while this is null, and
     * stopWatchdog sets it back to null.
     */
    private static ShutdownWatchdog shutdownWatchdog = null;

    /**
     * In the shown code, a successful building fetch calls onBuildingLoaded and then onReady, a
     * null result calls onLoadError(3), a fetch failure calls onLoadError(2), and onCreate calls
     * onServiceStarted.
     */
    public interface ServiceCallback {
        void onOutsideVenue();

        void onStatusRefresh();

        public void onLocationLost();

        void onLocationStateChanged(Heading heading, NavigationController.HeadingSource source);

        void onServiceStarted();

        void onLoadError(int msg_id);

        void onReady();

        void onLocationUpdate(MapLocation mapLocation, boolean precise, String provider);

        void onBuildingLoaded(FloorPlanSet buildingInfo);

        boolean isDeadzoneEnabled();
    }

    /**
     * Set through LocalBinder.setCallback, and every call site checks it for null first, so events
     * raised while no client is registered are dropped.
     */
    private ServiceCallback serviceCallback;
    /**
     * Set to true in onDestroy.
     */
    private boolean destroyed = false;

    public IndoorLocationService() {
    }

    /**
     * Returned from every onBind call; as an inner class it reads and writes the service's fields
     * directly, so its answers change as soon as the building fetch completes.
     */
    public class LocalBinder extends Binder {

        /**
         * Both methods ignore their buildingInfo argument and read the service's field instead,
         * returning the floor they were given whenever no building or plan is found.
         */
        private FloorMapper createCalculator() {
            return new FloorMapper() {
                @Override
                public int resolveFloorBelow(FloorPlanSet buildingInfo, int floorIndex) {
                    // For example, floorIndex 3 finds the plan keyed "3"; if its index is 2, the
                    // plan keyed "1" is looked up and its index is returned. An index of 0 or less
                    // keeps the floor unchanged.
                    if (IndoorLocationService.this.buildingInfo != null) {

                        FloorPlan floorInfo = IndoorLocationService.this.buildingInfo.getFloorPlan(new FloorKey(String.valueOf(floorIndex)));
                        if (floorInfo != null) {
                            if (floorInfo.getIndex() > 0) {
                                floorInfo = IndoorLocationService.this.buildingInfo.getFloorPlan(new FloorKey(String.valueOf(floorInfo.getIndex() - 1)));
                                if (floorInfo != null) {
                                    return floorInfo.getIndex();
                                }
                            }
                        }
                    }
                    return floorIndex;
                }

                @Override
                public int resolveFloorAbove(FloorPlanSet buildingInfo, int floorIndex) {
                    // Fetched from config on every call, so changes to the map are picked up
                    // without recreating the mapper.
                    Map<Integer, Integer> levelIdentityMap = AppConfig.getConfig().getLevelIdentityMap();
                    if (IndoorLocationService.this.buildingInfo != null) {

                        FloorPlan floorInfo = IndoorLocationService.this.buildingInfo.getFloorPlan(new FloorKey(String.valueOf(floorIndex)));
                        // a level without a plan (the campus map) has no floor above, as none below
                        if (floorInfo == null) return floorIndex;
                        // The floor only moves up while the parsed floor id is below the plan
                        // count minus one. The next plan's key comes from the level identity map
                        // entry for id + 1.
                        int floor_id = Integer.parseInt(floorInfo.getFloor().getId());
                        if (floor_id < IndoorLocationService.this.buildingInfo.getFloorPlans().size() - 1) {
                            // For example, with five plans and floor id 2, the check 2 < 4 passes,
                            // id becomes 3, and the plan keyed by the map entry for 3 supplies the
                            // result. Floor id 4 stays where it is. parseInt above throws
                            // NumberFormatException on a non-numeric floor id.
                            floorInfo = IndoorLocationService.this.buildingInfo.getFloorPlan(new FloorKey(String.valueOf(levelIdentityMap.get(++floor_id))));
                            if (floorInfo != null) {
                                return floorInfo.getIndex();
                            }
                        }
                    }
                    return floorIndex;
                }
            };
        }

        private FloorMapper getCalculator() {
            // Cached in a static field, so the first mapper created is reused by every later
            // binder until the service is destroyed.
            if (floorMapper == null) {
                floorMapper = createCalculator();
            }
            return floorMapper;
        }

        /**
         * Null until fetchBuildingInfo succeeds.
         */
        public FloorPlanSet getBuildingInfo() {
            return buildingInfo;
        }

        public int getCurrentFloorId() {
            // Without a last location, the floor is the default floor id parsed as an integer. On
            // a null anywhere in the chain, it is that number looked up in the floor identity map,
            // or 0.
            try {
                if (AppConfig.getNavigationController().getLastLocation() == null) {
                    return Integer.parseInt(AppConfig.getConfig().getDefaultFloorId());
                } else {
                    return AppConfig.getNavigationController().getLastLocation().floor;
                }
            } catch (NullPointerException e) {
                Integer floorId = AppConfig.getConfig().getFloorIdentityMap().get(Integer.parseInt(AppConfig.getConfig().getDefaultFloorId()));
                return floorId != null ? floorId : 0;
            }
        }

        /**
         * Null both before the building loads and when no plan exists for that id.
         */
        public FloorPlan getFloorInfo(int id) {
            if (buildingInfo != null) {
                return buildingInfo.getFloorPlan(new FloorKey(String.valueOf(id)));
            }
            return null;
        }

        public GeoLocation getCurrentLocation() {
            return AppConfig.getNavigationController().getLastGeoLocation();
        }

        public Heading getHeading() {
            return AppConfig.getNavigationController().getLastHeading();
        }

        public MapLocation getMapPosition() {
            return AppConfig.getNavigationController().getLastLocation();
        }

        /**
         * Null before the building loads; once loaded, an id with no plan yields the configured
         * map image file format string instead of a floor name.
         */
        public String getFloorName(int id) {

            if (buildingInfo != null) {
                FloorPlan floorPlan = buildingInfo.getFloorPlan(new FloorKey(String.valueOf(id)));
                if (floorPlan != null) {
                    return floorPlan.getName(id);
                } else {
                    return AppConfig.getConfig().getMapImageFileFormat();
                }
            }
            return null;
        }

        /**
         * Both floor steps go through the cached mapper, which uses the service's current building
         * regardless of the argument passed here.
         */
        public int getFloorAbove(int id) {
            return getCalculator().resolveFloorAbove(buildingInfo, id);
        }

        public int getFloorBelow(int id) {
            return getCalculator().resolveFloorBelow(buildingInfo, id);
        }

        public int getUpdateIntervalMs() {
            // For example, max retries of 4 give 250. The cast truncates any fraction.
            return (int) (1000 / AppConfig.getConfig().getMaxRetries());
        }

        public long getTimeoutMs() {
            // 240000 ms (four minutes), the same span the watchdog waits before stopping the
            // service.
            return 1000 * 60 * 4;
        }

        /**
         * Return whether or not building info has been set.
         *
         * @return boolean
         */
        public boolean isBuildingLoaded() {
            return buildingInfo != null;
        }

        /**
         * Return whether or not the service is ready.
         *
         * @return boolean
         */
        public boolean isReady() {
            // Same test as isBuildingLoaded: the service counts as ready as soon as building info
            // exists.
            return buildingInfo != null;
        }

        public void reset() {
        }

        /**
         * Replaces any earlier callback; passing null stops all callback events.
         */
        public void setCallback(ServiceCallback serviceCallback) {
            IndoorLocationService.this.serviceCallback = serviceCallback;
        }
    }

    /**
     * Created once per service instance, so every client bound to this instance shares one binder.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Handed to the DeadzoneFilter in addDefaultFilter, so the filter and this service share one
     * list.
     */
    private final List<Object> locationHistory = new ArrayList<>();
    private final List<Object> objectList = new ArrayList<>();

    /**
     * Used both as the notification channel id and as the channel given to the notification
     * builder; the two must match.
     */
    private final String channelId = "LocationClientService";
    /**
     * onDestroy cancels every entry that is still pending or running, then empties the list.
     */
    private final List<AsyncTask> runningTasks = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Mapping for floor changes
     */
    private static FloorMapper floorMapper;

    @Override
    public void onCreate() {
        DebugLog.info(TAG, "Creating the service.");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createForegroundChannel();

        // Must come before the configuration calls and the building fetch below, which all go
        // through the SDK's static accessors.
        ZaltarenSdk.init(getApplicationContext());
        ZaltarenSdk.configuration().setUseRemoteConfig(true);
        ZaltarenSdk.configuration().setDashboardURL(AppConfig.serverUrlSetting());

        loadPreferences();
        loadDefaultBuilding();
        addDefaultFilter();

        if (getResources().getBoolean(BoolIds.initLocationManager)) {
            logInitializing();
        }

        if (serviceCallback != null) {
            serviceCallback.onServiceStarted();
        }
        // In debug builds the log file is prepared, created if still missing, opened for appending
        // and given a dated header line; the writer stays open until onDestroy closes it.
        if (AppConfig.debugEnabled) {
            prepareLogFile();
            try {
                if (!logFile.exists()) {
                    if (logFile.createNewFile()) {
                        DebugLog.info(TAG, "Created File");
                    }
                }
                // If the file could not be created, logWriter stays null and no header is written.
                if (!logFile.exists()) return;
                logWriter = new FileWriter(logFile, true);
                logWriter.append("Log from ").append(android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(new Date())).append("\r\n ");
                logWriter.append("--------------------------------------------------------------------------------------------------------------\r\n");
                logWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void addDefaultFilter() {
        // The raw List cast lets the history of Object entries be handed to the filter's
        // constructor.
        filters.add(new DeadzoneFilter((List) locationHistory));
    }

    private void logInitializing() {
        DebugLog.debug(TAG, "Initializing SL location manager.");
    }

    private void loadDefaultBuilding() {
        // The building id comes from a string resource; the fetch is asynchronous, so buildingInfo
        // is still null when onCreate returns.
        fetchBuildingInfo(getApplicationContext().getString(StringIds.buildingId));
    }

    /**
     * Only the heading rate sets the interval: 1000 divided by the rate in ms, otherwise 350 ms.
     * For example, 4 headings per second gives 250 ms; 0, -1 or a missing value keeps 350. The
     * location rate is read only for the log line.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int useCacheThreshold = prefs.getInt("key_locations_per_second", -1);
        int useDirectionThreshold = prefs.getInt("key_headings_per_second", -1);
        DebugLog.debugFormat(TAG, "Getting preferences -> locationUpdateRatio:%d, headingUpdateRatio:%d", useCacheThreshold, useDirectionThreshold);
        long requestedThreshold = 350;
        if (useDirectionThreshold != 0 && useDirectionThreshold > -1) {
            requestedThreshold = 1000 / useDirectionThreshold;
        }

        AppConfig.getNavigationController().setUpdateInterval(requestedThreshold);
        // The value logged as the location threshold is the configured max retries, not the
        // preference read above.
        DebugLog.debugFormat(TAG, "Preferences: setting updates thresholds -> locations:%d, heading:%d", AppConfig.getConfig().getMaxRetries(), AppConfig.getNavigationController().getUpdateInterval());
    }

    /**
     * Throttles heading updates through the shared navigation controller. For example, with a 250
     * ms interval and the last mark at 1000, a call at 1200 returns false; a call at 1300 returns
     * true and moves the mark to 1300. An interval of 0 or less never throttles.
     */
    public static boolean shouldProcessLocation() {
        long currentTime = System.currentTimeMillis();
        if (AppConfig.getNavigationController().getUpdateInterval() > 0 && currentTime - AppConfig.getNavigationController().getLastHeadingTime() < AppConfig.getNavigationController().getUpdateInterval()) {
            return false;
        }

        // The mark moves only when processing is allowed, so rejected calls do not push the next
        // accepted time further out.
        AppConfig.getNavigationController().markHeadingTime();
        return true;
    }

    /**
     * Checked in list order by isFiltered; the first filter that matches decides.
     */
    private final List<LocationFilter> filters = new ArrayList<>();
    /**
     * Registered by requestUpdates and removed by stopUpdates; fixes go to handleLocation and
     * errors are shown as a toast.
     */
    private final LocationListener zaltarenListener = new LocationListener() {
        @Override
        public void onLocationChanged(es.zaltaren.sdk.model.location.Location location) {
            DebugLog.info(TAG, "onLocationChanged() called with: location = [" + location + "]");
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(LocationStatus status) {
            DebugLog.info(TAG, "onStatusChanged() called with: status = [" + status + "]");
        }

        @Override
        public void onError(es.zaltaren.sdk.error.Error error) {
            DebugLog.error(TAG, "onError() called with: error = [" + error + "]");
            showError(error);
        }
    };
    /**
     * A closed ring: the last point repeats the first.
     */
    private final List<LatLng> geofenceOne = Arrays.asList(
            new LatLng(32.075663, 34.772758),
            new LatLng(32.074004, 34.776186),
            new LatLng(32.075827, 34.777222),
            new LatLng(32.076808, 34.774725),
            new LatLng(32.076354, 34.773563),
            new LatLng(32.075663, 34.772758)
    );
    /**
     * A closed ring: the last point repeats the first.
     */
    private final List<LatLng> geofenceTwo = Arrays.asList(new LatLng(32.079891, 34.776569),
            new LatLng(32.079209, 34.776441),
            new LatLng(32.079277, 34.775529),
            new LatLng(32.079995, 34.7745631),
            new LatLng(32.079891, 34.776569));
    /**
     * Written by the PositionListener callback onLocationChanged.
     */
    private Location lastLocation;
    private FileWriter logWriter;
    private File logFile;

    /**
     * Returns true at the first filter whose apply matches. The class test uses exact equality, so
     * a subclass of DeadzoneFilter is applied even while deadzones are off.
     */
    private boolean isFiltered(GeoLocation location) {
        for (LocationFilter filter : filters) {
            if (filter.getClass() == DeadzoneFilter.class && !useDeadzones) continue;
            if (filter.apply(location)) {
                // The toast appears only when getUpdateIntervalMs() returns 4, which happens when
                // max retries are 250 (1000 / 250).
                if (((LocalBinder) binder).getUpdateIntervalMs() == 4)
                    MessageToast.makeText(getApplicationContext(), "Location was filtered " + filter.getClass().toString(), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Matches running services by the fully qualified name of this class.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (IndoorLocationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notify all listeners that the service is ready.
     */
    private void notifyReady() {
        // Readiness requires a loaded building, so nothing is reported before the fetch succeeds.
        if (buildingInfo == null) return;
        DebugLog.info(TAG, "Service has been initialized.");
        if (serviceCallback != null) serviceCallback.onReady();
    }

    /**
     * Runs its body only while logFile is null. The parent directory is created if the file is
     * missing, and createNewFile returns false when the file already exists.
     */
    private void prepareLogFile() {
        if (logFile == null) {
            DebugLog.debug(TAG, " creating file at location - " + getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
            logFile = new File(getApplicationContext().getExternalFilesDir(null), "locations.log");
            if (!logFile.exists()) {
                if (logFile.getParentFile() != null && logFile.getParentFile().mkdirs()) {
                    DebugLog.info(TAG, "The directory was created");
                }
            }
            try {
                if (logFile.createNewFile()) {
                    DebugLog.info(TAG, "Created file");
                }
            } catch (IOException e) {
                DebugLog.errorWithException(TAG, "Problem creating file", e);
            }
        }
    }

    /**
     * Needs a loaded building and a last map location, and passes through shouldProcessLocation,
     * which also moves the throttle mark. The floor comes from the last map location, not from
     * this fix.
     */
    private void updateHeading(es.zaltaren.sdk.model.location.Location location, double headingDegrees) {
        if (this.buildingInfo == null || AppConfig.getNavigationController().getLastLocation() == null) return;
        if (!shouldProcessLocation()) return;

        double bearing = headingDegrees;

        FloorKey targetFloor = new FloorKey(String.valueOf(AppConfig.getNavigationController().getLastLocation().floor));
        FloorPlan floorInfo = buildingInfo.getFloorPlan(targetFloor);
        if (floorInfo == null) {
            DebugLog.debug(TAG, "floor info is null");
            return;
        }
        // The floor plan's bearing is subtracted from the normalised device bearing and the
        // difference normalised again before it becomes the heading.
        double rad = PointMath.normalizeAngle(bearing);
        Heading heading = new Heading(PointMath.normalizeAngle(rad - floorInfo.getBearing()));
        AppConfig.getNavigationController().updateHeading(heading, NavigationController.HeadingSource.IPS);
    }

    /**
     * Starts at 0, so a first fix whose bearing is exactly 0 does not count as a change.
     */
    private double lastBearing = 0;

    /**
     * The chain: building check, indoor check, floor-plan lookup, indoor-precise mark, geo
     * location, filters, map location, controller update, and finally a heading update only when
     * the bearing changed.
     */
    private void handleLocation(es.zaltaren.sdk.model.location.Location location) {
        if (buildingInfo == null) {
            Log.v(TAG, "mBuildingInfo == null");
            return;
        }

        // Floor lookup by identifier exists only on ZaltarenFloorPlanSet, so any other building type
        // is ignored. Until the building fetch succeeds, every fix is dropped here.
        if (!(buildingInfo instanceof ZaltarenFloorPlanSet)) return;
        // ignore outdoor locations
        if (!location.isIndoor()) return;

        ZaltarenFloorPlanSet zaltarenFloorPlanSet = (ZaltarenFloorPlanSet) buildingInfo;
        FloorPlan floorInfo = zaltarenFloorPlanSet.getFloorPlanByIdentifier(location.getFloorIdentifier());

        if (floorInfo == null) {
            return;
        }
        // Marked only after the fix has matched a known floor plan.
        AppConfig.getNavigationController().markIndoorPrecise();

        double latitude = location.getCoordinate().getLatitude();
        double longitude = location.getCoordinate().getLongitude();

        Integer mapped_id = AppConfig.getConfig().getFloorIdentityMap().get(Integer.valueOf(floorInfo.getFloor().getId()));
        // GeoLocation takes longitude before latitude, while PlanPoint below takes latitude first.
        // The level comes from the floor identity map keyed by the numeric floor id, and a floor
        // with no entry gets level 0.
        GeoLocation geoLocation = new GeoLocation(longitude, latitude, mapped_id != null ? mapped_id : 0,location.getAccuracy());
        // Stored before filtering, so even a fix that is filtered out becomes the controller's
        // last geo location.
        AppConfig.getNavigationController().setLastGeoLocation(geoLocation);
        if (isFiltered(geoLocation)) {
            DebugLog.debugFormat(TAG, "location has been filtered: %s", geoLocation.toString());
            return;
        }
        if (AppConfig.getNavigationController().getLastGeoLocation() == null) {
            if (!MapActivity.sessionActive) {
                long startup_timespan = AppConfig.startTime > 0 ? System.currentTimeMillis() - AppConfig.startTime : 0;

                EventNames.TIMING_EVENTS.toString();
                AppConfig.analytics.logDetail(TimingEvent.FIRST_LOC_TIME.toString(), startup_timespan + "FirstLocTime" + (System.currentTimeMillis() - AppConfig.startTime));
            }
        }
        // GeoPoint takes latitude first; toCoordinate converts it to the floor plan's x and y.
        final GeoPoint plotPoint = new GeoPoint(location.getCoordinate().getLatitude(), location.getCoordinate().getLongitude(), floorInfo.getFloor());
        Coordinate pp = floorInfo.toCoordinate(plotPoint);
        // The map position uses the plan coordinates from toCoordinate, the geo level, and the
        // floor's proximity radius.
        MapLocation mapLocation = new MapLocation(new PointF((float) pp.getX(), (float) pp.getY()), geoLocation.level, (float) floorInfo.getProximityRadius(), getFilterMode(AppConfig.getNavigationController().getLastGeoLocation()));
        // Passed with a null first argument and the provider name "indoor".
        AppConfig.getNavigationController().processLocation(null, "indoor", getApplicationContext(), geoLocation.level, mapLocation);

        double bearing = location.getBearing().degrees();
        // Exact inequality: any change, however small, updates the heading. lastBearing moves even
        // if updateHeading returns early because of the throttle or a missing floor.
        boolean hasBearing = bearing != this.lastBearing;
        if (hasBearing) {
            updateHeading(location, bearing);
            this.lastBearing = bearing;
        }


    }

    /**
     * Returns Axis.NONE for every input, so every map location is built with that mode.
     */
    private Axis getFilterMode(GeoLocation geoLocation) {
        return Axis.NONE;
    }

    /**
     * Called only on Android O and later, where notification channels exist. The channel is
     * created before startForeground posts notification id 423 on it.
     */
    private void createForegroundChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "Indoor Location Service", NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);
        int id = 423;
        startForeground(id, buildNotification());
    }

    /**
     * The builder form that takes a channel id needs Android O, which holds because only
     * createForegroundChannel calls this. Auto-cancel is off, so tapping the notification does not
     * remove it.
     */
    private Notification buildNotification() {

        Notification.Builder notification = new Notification.Builder(this, channelId)
                .setSmallIcon(DrawableRes.appIcon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), DrawableRes.appIcon))
                .setContentTitle(getResources().getString(StringIds.notificationTitle))
                .setContentText(getResources().getString(StringIds.notificationText))
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(false);

        return notification.build();
    }

    private void requestUpdates() {
        // A request built with the builder's defaults only.
        es.zaltaren.sdk.location.LocationRequest request = new LocationRequest.Builder().build();

        ZaltarenSdk.locationManager().requestLocationUpdates(request, zaltarenListener);
    }

    private void stopUpdates() {
        // Returns early when the SDK's location manager is not running, so the listener is removed
        // only from an active manager.
        if (!ZaltarenSdk.locationManager().isRunning()) {
            return;
        }
        ZaltarenSdk.locationManager().removeUpdates(zaltarenListener);
    }

    @SuppressLint("DefaultLocale")
    private void showError(es.zaltaren.sdk.error.Error error) {
        // Long toast showing the error text and its numeric code.
        Toast.makeText(this, String.format("An error occurred: %s (%d)", error.toString(), error.getCode()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        DebugLog.info(TAG, "Destroying the service.");
        this.destroyed = true;
        stopUpdates();
        for (AsyncTask task : runningTasks) {
            // only pending or running tasks can still be cancelled
            if (task.getStatus() != AsyncTask.Status.PENDING && task.getStatus() != AsyncTask.Status.RUNNING) {
                continue;
            }
            task.cancel(true);
        }
        runningTasks.clear();
        // stopWatchdog also sets the static field to null, so the next onStartCommand starts a new
        // watchdog.
        if (shutdownWatchdog != null) {
            shutdownWatchdog.stopWatchdog();
        }
        AppConfig.getNavigationController().clearIndoorPrecise();
        // Cleared so the next binder after a restart builds a fresh mapper.
        floorMapper = null;
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            logWriter = null;
        }
    }

    private final long lastUpdateTime = 0;
    private final long lastFixTime = 0;

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged [" + location + "]");
        lastLocation = location;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (key.equals(getString(StringIds.prefLocationsPerSecond))) {
            int locationUpdateRatio = Integer.parseInt(sharedPreferences.getString(key, ""));
            // loadPreferences reads this key, so the new rate takes effect on the next onCreate.
            editor.putInt("key_locations_per_second", locationUpdateRatio);
        }
        if (key.equals(getString(StringIds.prefHeadingThresholdTime))) {
            int headingUpdateRatio = Integer.parseInt(sharedPreferences.getString(key, ""));
            editor.putInt("key_heading_direction_threshold_time_seconds", headingUpdateRatio);
        }
        if (key.equals(getString(StringIds.prefUseDeadzones))) {
            // A missing boolean counts as true. The static flag changes at once, so the next call
            // to isFiltered uses it.
            boolean useDeadzones = sharedPreferences.getBoolean(key, true);
            editor.putBoolean("key_use_deadzones", useDeadzones);
            IndoorLocationService.useDeadzones = useDeadzones;
        }
        if (key.equals(getString(StringIds.prefUseSpecialHeadings))) {
            boolean useSpecialHeadings = sharedPreferences.getBoolean(key, true);
            editor.putBoolean("key_use_special_headings", useSpecialHeadings);
            IndoorLocationService.useSpecialHeadings = useSpecialHeadings;
        }

        if (key.equals(getString(StringIds.prefUseAxises))) {
            boolean useAxies = sharedPreferences.getBoolean(key, true);
            editor.putBoolean("key_use_axises", useAxies);
            IndoorLocationService.useAxises = useAxies;
        }
        if (key.equals(getString(StringIds.prefSenionlabUseStaging))) {
            boolean useSenionlabStaging = sharedPreferences.getBoolean(key, true);
            editor.putBoolean("key_senionlab_use_staging", useSenionlabStaging);
            IndoorLocationService.useSenionlabStaging = useSenionlabStaging;
            // The staging toggle only changes the flag and logs initialisation again.
            logInitializing();
        }
        // apply writes in the background and does not report failure.
        editor.apply();
    }

    /**
     * Asynchronous: on success the result is wrapped as a ZaltarenFloorPlanSet and stored, then
     * onBuildingLoaded and onReady fire in that order. A null result reports load error 3.
     */
    private void fetchBuildingInfo(String id) {
        ZaltarenSdk.communicationManager().fetchBuildingInfo(id, new Handler<BuildingInfo>() {
            @Override
            public void onSuccess(BuildingInfo buildingInfo) {
                if (buildingInfo != null) {
                    IndoorLocationService.this.buildingInfo = new ZaltarenFloorPlanSet(buildingInfo);
                    DebugLog.debugFormat(TAG, "Done loading building information: %s", buildingInfo.toString());
                    if (serviceCallback != null) serviceCallback.onBuildingLoaded(IndoorLocationService.this.buildingInfo);
                    notifyReady();


                } else {
                    DebugLog.error(TAG, "Could not obtain building onfo for Id: " + id);
                    if (serviceCallback != null) serviceCallback.onLoadError(3);
                }
            }

            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                // A network or server failure reports load error 2, the indoor map not loading.
                DebugLog.error(TAG, error.getMessage());
                if (serviceCallback != null) serviceCallback.onLoadError(2);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.info(TAG, "Start Command!");
        requestUpdates();
        startForeground(1, ((SdkConfig) getApplication()).buildNotification());

        if (shutdownWatchdog == null) {
            shutdownWatchdog = new ShutdownWatchdog(getApplicationContext());
        }
        return START_STICKY;
    }

    /**
     * Starts the service only when it is not already running. On Android O and later it uses
     * startForegroundService, which requires the service to call startForeground soon after;
     * onCreate does so through createForegroundChannel.
     */
    public static void startIfNotRunning(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (!IndoorLocationService.isServiceRunning(applicationContext)) {
            DebugLog.info(TAG, "IndoorLocationService is NOT running! Restarting...");
            Intent intent = new Intent(applicationContext, IndoorLocationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(applicationContext, intent);
            } else {
                applicationContext.startService(intent);
            }
        } else {
            DebugLog.info(TAG, "IndoorLocationService is already running!");
        }
    }

    /**
     * Builds the explicit intent only; the caller decides whether to start or bind.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), IndoorLocationService.class);
        return intent;
    }

    /**
     * Starts itself in its constructor and polls every five seconds, stopping the service after
     * four minutes out of the foreground.
     */
    public static class ShutdownWatchdog extends Thread {
        private final long checkIntervalMs = 5000L;// check every 5 seconds
        private volatile boolean running = false;
        private final Context appContext;
        /**
         * Refreshed only by isAppInForeground, so it holds the last time a foreground check
         * succeeded.
         */
        private long lastForegroundTime;

        public ShutdownWatchdog(Context context) {
            this.appContext = context;
            lastForegroundTime = System.currentTimeMillis();
            this.start();
        }

        /**
         * Only the first process whose name contains the package prefix counts: importance 100
         * counts as foreground and refreshes lastForegroundTime; any other importance ends the
         * scan with false. A null process list also counts as not foreground.
         */
        private boolean isAppInForeground() {

            ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            //Check if the application is in foreground
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
            if (runningAppProcesses == null) return false;
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                if (runningAppProcesses.get(i).processName.contains("com.meldetro")) {
                    if (runningAppProcesses.get(i).importance == 100) {
                        DebugLog.info(ShutdownWatchdog.class.getSimpleName(), "Running on foreground");
                        lastForegroundTime = System.currentTimeMillis();
                        return true;
                    } else {
                        DebugLog.info(ShutdownWatchdog.class.getSimpleName(), " Not Running on foreground importance is " + runningAppProcesses.get(i).importance);
                        break;
                    }
                }
            }
            return false;
        }

        /**
         * The interrupt wakes a sleeping loop so it sees running as false at once. Called from
         * onDestroy or from the watchdog's own loop.
         */
        public void stopWatchdog() {
            this.running = false;
            this.interrupt();
            shutdownWatchdog = null;
        }

        @Override
        public void run() {
            this.running = true;
            // 240000 ms, the same four minutes as LocalBinder.getTimeoutMs.
            final long maxServiceTimeoutInactivity = 1000 * 60 * 4;
            DebugLog.info(ShutdownWatchdog.class.getSimpleName(), "Started service shutdown thread!");
            for (; this.running; ) {

                // isAppInForeground runs first and refreshes the timestamp. For example, if the
                // app leaves the foreground at 0 s, checks every 5 s find 240000 ms exceeded at
                // about 245 s, and the service is stopped.
                if (!isAppInForeground() && (System.currentTimeMillis() - lastForegroundTime) > maxServiceTimeoutInactivity) {
                    if (appContext != null) {
                        DebugLog.info(ShutdownWatchdog.class.getSimpleName(), "Shutting down service!");
                        Intent intent = new Intent(appContext, IndoorLocationService.class);
                        appContext.stopService(intent);
                        // Clears running, so the loop ends after this pass.
                        this.stopWatchdog();
                    } else {
                        DebugLog.error(ShutdownWatchdog.class.getSimpleName(), "App context is LOST! Cannot shutdown location service.");
                    }
                } else {
                    try {
                        // An interrupt from stopWatchdog ends the sleep early; the swallowed
                        // exception leaves the loop to recheck running.
                        Thread.sleep(checkIntervalMs);
                    } catch (Exception e) {
                    }
                }
            }
            DebugLog.info(ShutdownWatchdog.class.getSimpleName(), "STOPPED service shutdown thread!");
        }
    }
}
