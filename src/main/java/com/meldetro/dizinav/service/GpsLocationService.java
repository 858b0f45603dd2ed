/*
 * Bound Android service that feeds device location fixes into the app's navigation controller. On
 * creation it fetches outdoor route points for the configured venue into a static list. Clients
 * bind, get the service through LocalBinder, set an indoor listener and call startUpdates, and the
 * location manager then delivers fixes to onLocationChanged. Each fix is filtered by accuracy,
 * checked against the venue radius on the first fix, held back briefly, then optionally snapped to
 * a route point and passed to processLocation. Several flags are static, so they survive service
 * recreation within the same process.
 */
package com.meldetro.dizinav.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.ids.StringIds;

import app.config.AppConfig;

import com.google.android.gms.maps.model.LatLng;
import com.meldetro.dizinav.content.Coordinate;
import com.meldetro.dizinav.content.OutdoorPath;

import app.network.ApiClient;

import java.util.List;

import app.navigation.NetworkUtils;
import app.navigation.MessageToast;
import app.navigation.LocationUtils;
import app.navigation.DebugLog;

public class GpsLocationService extends Service implements LocationListener
{
    /**
     * Lets a bound client reach the running instance and install the indoor callback. In
     * onLocationChanged, route processing waits for that callback, and the callback receives
     * onOutsideVenue.
     */
    public class LocalBinder extends Binder
    {
        public GpsLocationService getService()
        {
            return GpsLocationService.this;
        }
        public void setIndoorListener(IndoorLocationService.ServiceCallback listener)
        {
            GpsLocationService.this.indoorListener = listener;
        }
    };

    /**
     * Static, so the list loaded by one instance is seen by later instances; it stays null until a
     * load succeeds, and onLocationChanged treats null as not loaded yet.
     */
    public static List<OutdoorPath> points;

    /**
     * Source ID from getGpsFloor, passed with every location sent to the controller.
     */
    private static final int sourceId = AppConfig.getConfig().getGpsFloor();

    private static final String logTag = GpsLocationService.class.getSimpleName();

    private LocationManager locationManager;

    /**
     * Set from the first accurate fix in the process and never cleared here, so later fixes and
     * later instances skip the seeding return.
     */
    private static Location lastLocation = null;

    private IndoorLocationService.ServiceCallback indoorListener;

    private static Location debugLocation = null;

    final private IBinder binder = new LocalBinder();

    private int retryCount;

    /**
     * Static, so once any instance has seen a first fix, later instances in the same process never
     * run the venue check again.
     */
    private static boolean firstFixReceived = false;
    /**
     * Time of the last venue check that passed; 0 means none yet. onFirstLocation uses it for the
     * one-hour throttle.
     */
    private static long lastVenueCheckTime = 0L;
    private static boolean venueCheckPending = false;
    /**
     * True only after a request to the location manager succeeded; stopUpdates sets it back to
     * false.
     */
    private boolean updatesRequested = false;
    /**
     * Set once, at this instance's first accurate fix.
     */
    private long lastFixTime = 0L;
    private Context context;

    public boolean isUpdating() {
        return updatesRequested;
    }

    /**
     * Needs at least one location permission, else it returns without touching the manager; it
     * acts only once startUpdates has obtained the manager. Any exception while removing updates
     * is logged and ignored.
     */
    public void stopUpdates() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {

            LocationManager locMgr =  locationManager;
            if (locMgr != null) {
                locMgr.removeUpdates(this);
                updatesRequested = false;
                AppConfig.getNavigationController().stopGps();
                DebugLog.debug(logTag, "GPS updates removed");
            }
        } catch (Exception e) {
            Log.i(logTag, "fail to remove location listeners, ignore", e);
        }
    }



    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(logTag, "in onCreate");
        // Points are requested as soon as the service exists, before any client binds or starts
        // updates.
        startPointsLoading();
    }

    private List<OutdoorPath> loadPoints(String readGPSPoints, Context context) {
        DebugLog.warn(logTag, readGPSPoints);
        return OutdoorPath.fromJsonArray(readGPSPoints, context);
    }

    private void startPointsLoading()
    {
        // Passes the venue ID and 12 to ApiClient. The response string is parsed in fetchPoints
        // and the result is stored statically; errors go to onPointsError.
        ApiClient.fetchGpsClosestPoints(
                    AppConfig.getInstance().getVenueId(),
                    12)
            .map(result -> fetchPoints(result))
            .subscribe(result -> setPoints(result), error -> onPointsError(error), () -> doNothing()
        );
    }

    /**
     * Creates the development location once. Always returns false,
     * so no location gets shifted.
     * 
     * @param location Location to shift
     */
    private static boolean initDevLocation(Location location) {
        if (debugLocation == null) {
            debugLocation = new Location("devLocation");
            debugLocation.setLatitude(47.040014d);
            debugLocation.setLongitude(28.857370d);
            return false;
        }
        return false;
    }

    /**
     * Compares the straight-line distance in meters from the configured venue point with
     * getMaxWalkingDistance; a point exactly at that distance counts as inside.
     */
    public static boolean isInVenue(double lat, double lng) {
        LatLng venue = AppConfig.getConfig().getVenueLatLng();
        Location vL = new Location("areaLocation");
        vL.setLatitude(venue.latitude);
        vL.setLongitude(venue.longitude);
        Location lL = new Location("userLocation");
        lL.setLatitude(lat);
        lL.setLongitude(lng);
        return lL.distanceTo(vL) <= AppConfig.getConfig().getMaxWalkingDistance();
    }

    private List fetchPoints(String result) {
        String readGPSPoints = result;
        List points;
        points = this.loadPoints(readGPSPoints, context);
        return points;
    }

    private void onPointsError(Throwable throwable) {
        throwable.printStackTrace();
        DebugLog.error("GpsPoints", "Error of points parsing");

        // The no-internet message appears only when there is no connection; any other fetch or
        // parse error is only logged.
        if(!NetworkUtils.isConnected(this)){
            MessageToast.showMessage(this, getResources().getString(StringIds.noInternetConnection));
            DebugLog.debug(logTag, "No internet connection!");
        }
    }

    private void setPoints(List<OutdoorPath> points) {
        GpsLocationService.points = points;
    }

    private static void doNothing() {
    }

  
    // on successful latitude, longitude detection
    @Override
    public void onLocationChanged(Location location)
    {
        // Any non-null fix switches the controller's GPS state on before filtering, so even an
        // inaccurate fix counts as GPS activity.
        if (location != null && !AppConfig.getNavigationController().isGpsActive()) {
            AppConfig.getNavigationController().startGps();
        }

        if (location != null) {
            if(AppConfig.debugMode){
                MessageToast.makeText(this, "Location accuracy: " + location.getAccuracy(), Toast.LENGTH_SHORT).show();
            }
        }
        if (location != null) DebugLog.debug(logTag, "Gps accuracy " + location.getAccuracy());

        // Accuracy is in meters. After the first fix, anything worse than 15 m only marks GPS
        // inaccurate; the first fix skips this test, so the venue check runs whatever its
        // accuracy.
        if (location == null || (location.getAccuracy() > 15.0F && firstFixReceived)) {

            AppConfig.getNavigationController().markGpsInaccurate();
         
        } else if (location != null) {
            // Handle first fix for venue bounds check
            if (!firstFixReceived) {
                firstFixReceived = true;
                // False means the fix lies outside the venue and the service is stopping, so this
                // fix goes no further.
                if (!onFirstLocation(location)) return;
            }

            if (location.getAccuracy() <= 15.0F) {
                // Only fixes within 15 m update the controller's last location; a first fix worse
                // than that skips this block and carries on below.
                AppConfig.getNavigationController().setLastLocation(LocationUtils.resolveLocation(location, this, sourceId, true));
                AppConfig.getNavigationController().markGpsAccurate();

                if(lastFixTime == 0){
                    lastFixTime = System.currentTimeMillis();
                }

                location = shiftToDevArea(location);

                // The first accurate fix in the process only seeds lastLocation and returns before
                // any processing.
                if(lastLocation == null){
                    lastLocation = location;
                    DebugLog.warn("GPS","set last location");
                    return;
                }
            }

            // lastFixTime is not updated after it is first set, so this drops only the fixes
            // within 3 seconds of the first accurate one: with that fix at T, a fix at T+2500
            // returns here and one at T+3500 goes on.
            if(lastFixTime != 0 && System.currentTimeMillis() - lastFixTime <= 3000L){
                return;
            }

            DebugLog.verbose(logTag, "onLocationChanged:  lat: " + location.getLatitude() + " lon: " + location.getLongitude());

            // Without an indoor listener, the fix stops here after the controller updates above.
            if(indoorListener != null) {
                if (points != null) {
                    // With snapping on, the fix's own coordinates are overwritten with the nearest
                    // route point before processing; both branches pass "gps" and sourceId.
                    if (AppConfig.getConfig().isSnapToRouteEnabled()) {
                        Coordinate nearestPoint = LocationUtils.findNearestRoutePoint(location);
                        location.setLatitude(nearestPoint.latitude);
                        location.setLongitude(nearestPoint.longitude);
                        AppConfig.getNavigationController().processLocation(location, "gps", this, sourceId, null);
                    } else {
                        AppConfig.getNavigationController().processLocation(location, "gps", this, sourceId, null);
                    }

                } else {
                    // retry loading the points
                    if (retryCount < 3) {
                        // Each fix that arrives while points is null triggers a reload. retryCount
                        // is never reset here, so one instance reloads at most three times and
                        // then stops controller GPS.
                        retryCount++;
                        startPointsLoading();
                    } else {
                        AppConfig.getNavigationController().stopGps();
                    }
                }
            }

        }

    }


    /**
     * Called on first location lock. Verifies if user is within venue bounds.
     * @param location The first location fix
     */
    private boolean onFirstLocation(Location location) {
        // Returns false only when the fix is outside the venue radius. Inside the radius it
        // returns true whether or not the throttle condition holds; that condition only decides
        // whether lastVenueCheckTime is stamped.
        firstFixReceived = true;
        DebugLog.verbose(logTag, "onFirstLocationReceived");

        boolean inVenue = GpsLocationService.isInVenue(location.getLatitude(), location.getLongitude());

        // Throttle venue checks: max once per hour, or if pending
        boolean shouldCheckVenue = inVenue && (venueCheckPending
                || lastVenueCheckTime == 0
                || (System.currentTimeMillis() - lastVenueCheckTime) > 3600000L);

        if (shouldCheckVenue) {
            lastVenueCheckTime = System.currentTimeMillis();
            venueCheckPending = false;
            // inside the venue area, tracking goes on
            DebugLog.debug(logTag, "user is in venue area. location - " + location.getLatitude() + "," + location.getLongitude());
            return true;
        }else if (!inVenue) {
            // outside the venue area: stop tracking
            if (indoorListener != null) indoorListener.onOutsideVenue();
            AppConfig.getNavigationController().markGpsInaccurate();
            stopSelf();
            return false;
      }
      return true;
  }

    /**
     * Shift the location to the development area while debugging.
     * 
     * @param location Location to shift
     * @return The same location, shifted to the development area if enabled
     */
    public static Location shiftToDevArea(Location location) {
        // Returns null for null input; otherwise it returns the same Location object it was given.
        Location shifted = location;
        
        if (shifted == null)
            return null;

        if(AppConfig.debugMode) {

            if (GpsLocationService.initDevLocation(shifted)) {
                if (shifted.getLatitude() > 31.960026d) {
                    double latDistance = shifted.getLatitude()
                            - 31.960026d;
                    shifted.setLatitude(latDistance + 32.080855d);
                } else {
                    double latDistance = 31.960026d
                            - shifted.getLatitude();
                    shifted.setLatitude(32.080855d - latDistance);
                }

                if (shifted.getLongitude() > 34.911084d) {
                    double lonDistance = shifted.getLongitude()
                            - 34.911084d;
                    shifted.setLongitude(lonDistance + 34.789977d);
                } else {
                    double lonDistance = 34.911084d
                            - shifted.getLongitude();
                    shifted.setLongitude(34.789977d - lonDistance);
                }
            }
        }

        return shifted;
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Disabling a provider stops controller GPS; the next non-null fix or an AVAILABLE status
        // turns it back on.
        AppConfig.getNavigationController().stopGps();
        DebugLog.debug(logTag, "Gps location disabled by user");
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        DebugLog.debug(logTag, "Gps location enabled by user");
    }


    @Override
    public void onRebind(Intent intent)
    {
        Log.v(logTag, "in onRebind");
        super.onRebind(intent);
    }

    /**
     * Start periodic location updates using the system location manager.
     *
     * @return false if permissions are missing, no provider is enabled or
     *         the location manager cannot be queried, true otherwise.
     */
    public boolean startUpdates(Context context) {

        String context1 = Context.LOCATION_SERVICE;
        // Either fine or coarse permission is enough to go on.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            // The manager comes from the caller's context, not the service's own, and is kept for
            // stopUpdates.
            locationManager = (LocationManager) context.getSystemService(context1);
            // Check GPS and Network availability
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Decide what to use based on what's available
            if (gpsEnabled || networkEnabled) {

                // a failed request is only logged
                try {
                    // GPS wins when both providers are enabled; both paths deliver to this
                    // service's onLocationChanged.
                    if (gpsEnabled) {
                        // Use GPS for accurate tracking
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                3000,           // 3 second update frequency
                                0,              // 0 meter distance filter
                                this
                        );

                    } else {
                        // fall back to the network provider
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                3000,
                                0,
                                this
                        );
                    }
                    updatesRequested = true;
                    DebugLog.debug(logTag, "GPS updates requested");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true once a provider is enabled, even if the request above threw and
                // updatesRequested stayed false.
                return true;
            } else {
                Toast.makeText(this, "No network provider is enabled", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Any other status value leaves the controller's GPS state unchanged.
        if (status == LocationProvider.AVAILABLE) {
            AppConfig.getNavigationController().startGps();
            // Handle GPS provider coming back up
            DebugLog.debug(GpsLocationService.logTag, "Gps available");
        } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE
                || status == LocationProvider.OUT_OF_SERVICE) {
            AppConfig.getNavigationController().stopGps();
            DebugLog.debug(GpsLocationService.logTag, "Gps unavailable");
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.v(logTag, "in onUnbind");
        // indicate that onRebind should be used
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener and stops controller GPS when the service goes away.
        stopUpdates();
        DebugLog.debug(logTag, "Gps service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        DebugLog.debug(GpsLocationService.logTag, "Gps service started");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed; onCreate then
        // fetches the points again.
        return Service.START_STICKY;
    }

}
