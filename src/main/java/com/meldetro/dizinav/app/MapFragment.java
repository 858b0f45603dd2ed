/*
 * Runs the indoor map screen. It binds to an indoor location service and a GPS service, and turns
 * their location and heading callbacks into floor changes, map scrolling and a user marker on an
 * IndoorMapView. Location updates enter through onLocationUpdate. That method may pin them to a
 * floor-change anchor or snap them onto the loaded route before it posts them to the map and hands
 * them to the inner NavigationManager. The manager loads a NavigationPath through a loader with id
 * 1001 and checks each throttled update for arrival, deviation or progress, which it reports to a
 * NavigationListener. Lifecycle callbacks come in pairs that undo each other: service binding in
 * onStart and onStop, receivers in onResume and onPause. The fragment and its manager share state
 * such as currentFloor, deviationDistance, pendingDestination and the anchor, and several flags
 * are static, so they outlive one fragment instance.
 */
package com.meldetro.dizinav.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meldetro.dizinav.content.Axis;
import com.meldetro.dizinav.content.CompassDirection;
import com.meldetro.dizinav.content.Coordinate;
import com.meldetro.dizinav.content.GeoLocation;
import com.meldetro.dizinav.content.Heading;
import com.meldetro.dizinav.content.MapLocation;
import com.meldetro.dizinav.content.MapProjection;
import com.meldetro.dizinav.content.PoiSummary;
import com.meldetro.dizinav.content.PointOfInterest;
import com.meldetro.dizinav.content.loader.NavigationPathLoader;
import com.meldetro.dizinav.content.navigation.NavigationPath;
import com.meldetro.dizinav.content.navigation.NavigationPoint;
import com.meldetro.dizinav.content.navigation.NavigationSoundPlayer;
import com.meldetro.dizinav.content.navigation.RoutingInstructions;
import com.meldetro.dizinav.service.GpsLocationService;
import com.meldetro.dizinav.service.IndoorLocationService;
import com.meldetro.dizinav.widget.CopyCatImageView;
import com.meldetro.dizinav.widget.IndoorMapView;
import com.meldetro.dizinav.widget.NarrationManager;
import com.meldetro.dizinav.widget.RotationMode;

import app.config.AppConfig;
import common.MapOrientationListener;
import common.MapReadyListener;
import common.PoiDetailsListener;

import app.navigation.ui.ChoiceDialog;
import app.navigation.ui.NavModeDialog;

import settings.ScreenUtils;

import floorplan.FloorPlan;
import floorplan.FloorPlanSet;
import geo.GeoPoint;
import model.FloorId;
import model.LocationStatus;
import model.TravelMode;

import listeners.LocateMeListener;
import listeners.LongPressListener;
import listeners.MapLoadingListener;
import listeners.SmoothDrawingListener;

import utils.CountdownTimer;
import app.navigation.DebugLog;
import app.navigation.LocationUtils;
import app.navigation.MessageToast;
import app.navigation.NavigationController;
import app.navigation.NetworkUtils;
import app.navigation.PointMath;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The android fragment containing the IndoorMapView. Handles all interaction between the user and
 * IndoorMapView, and with the IndoorLocationService.
 */
public class MapFragment extends Fragment implements IndoorLocationService.ServiceCallback,
                                                     View.OnClickListener, MapLoadingListener, LocateMeListener,
                                                     LongPressListener, SmoothDrawingListener, SensorEventListener,
                                                     ChoiceDialog.ChoiceListener
{
    private static final String TAG = "MapFragment";
    /**
     * Location provider name, used both to compare with the navigation controller's location
     * source and to tag the Location objects and updates built from the indoor service.
     */
    private static final String INDOOR = "indoor";
    /**
     * Milliseconds in one second; several intervals in this class are written as multiples of it.
     */
    private static final long SECOND = 1000;

    /**
     * True while the map follows the user's floor. setFloorLevel makes it false after a real floor
     * change and shows the locate button whenever it is false; onLocationUpdate sets it by whether
     * the user's location is on screen.
     */
    private boolean autoFloorChange = true;

    /**
     * A load still in progress is stopped first, so the loader and the manager's flags are reset
     * before the new request. The manager may still park the destination as pending instead of
     * loading it; see NavigationManager.startNavigation.
     */
    final void startNavigation(PointOfInterest destination, @Nullable
            PointOfInterest source, boolean isSourceFromSearch)
    {
        DebugLog.debug(TAG, "starting navigation, mNavigationManager.mIsLoading is " + navigationManager.loading);
        if (navigationManager.loading)
        {
            navigationManager.stopNavigation();
        }
        navigationManager.startNavigation(destination, source, isSourceFromSearch);
    }

    /**
     * Stops the current navigation.
     */
    final void stopNavigation()
    {
        navigationManager.stopNavigation();
    }

    /**
     * Pauses the navigation manager.
     */
    final void stopNavigationLoading()
    {
        // Only sets the manager's paused flag. The loader keeps running, isDeviated answers false
        // while paused, and resetRoute or resetNavigationState clear the flag again.
        navigationManager.setPaused(true);
    }

    /**
     * Registers a listener for navigation events that the NavigationManager propagates to it.
     *
     * @param listener the listener to register.
     */
    final void setNavigationListener(NavigationListener listener)
    {
        // The manager reports through this field. onStopNavigationClicked and the anchor branch of
        // onLocationUpdate call it without a null check, so a listener has to be set before a
        // route runs.
        navigationManager.listener = listener;
    }

    /**
     * Returns the navigation progress, in the range [0,100].
     */
    final int getNavigationIndex()
    {
        // onNewLocation sets it from the anchor point's share of the route length, forces it to 5
        // for locations beyond the speed threshold, and resetNavigationState returns it to 0.
        return navigationManager.progress;
    }

    /**
     * Returns true if a navigation is loading.
     */
    final boolean isNavigationLoading()
    {
        return navigationManager.loading;
    }

    /**
     * Returns true if a valid navigation route is loaded.
     */
    final boolean isNavigationRunning()
    {
        // The fragment treats routeLoaded, not the stopped flag, as 'running'. It turns true only
        // when the loader delivers a path and false again in resetNavigationState.
        return navigationManager.routeLoaded;
    }

    /**
     * Returns true if the navigation manager is paused.
     */
    final boolean isNavigationPaused()
    {
        return navigationManager.isPaused();
    }

    /**
     * Created on demand by scheduleMessages. Together with pendingMessages it keeps the delayed
     * loading-overlay messages, so drainMessages can take them off again in onStop or before a new
     * series.
     */
    Handler handler;
    Queue<Runnable> pendingMessages;

    private TravelMode travelMode;
    /**
     * During navigation, location updates on a floor other than this point's next level are held
     * at its position. An update on the next level clears it.
     */
    private NavigationPoint floorChangerAnchor;
    /**
     * Set once a route snap finds a segment with a stored heading. From then on,
     * onLocationStateChanged passes it to the map view together with headingOffset.
     */
    private boolean hasHeadingOffset;
    /**
     * Stored segment heading minus the bearing of the floor plan, taken from the segment the
     * location was last snapped to.
     */
    private double headingOffset;
    /**
     * Floor of the last update that produced non-empty instruction text in onNewLocation.
     */
    private int lastInstructionFloor;
    /**
     * Time, in milliseconds, at which the last map image load began in onMapLoadStart.
     */
    private long mapLoadStartTime;
    /**
     * Time onPause last saw a running route.
     */
    private long pausedAt;
    /**
     * connectivityReceiver drops broadcasts that arrive within 5 seconds of this time.
     */
    private long connectivityChangedAt;

    /**
     * Set only after gpsConnection accepts a connection; the service object is taken from it, and
     * the service gets this fragment as its indoor listener.
     */
    public GpsLocationService.LocalBinder gpsBinder;
    private GpsLocationService gpsService;
    private MapActivity mActivity;

    /**
     * Created in onCreateView, so it is null before the view exists. It starts in onResume and
     * pauses in onPause while a route runs, and is reset when a pending destination is retried.
     */
    public CountdownTimer navigationTicker;

    public long getNavigationTickerTime()
    {
        return navigationTicker.getTime();
    }

    public void startIndoorService()
    {
        // Binds with the service's own intent. bindIndoorService skips the call when a bind was
        // already requested and a binder is held.
        bindIndoorService(IndoorLocationService.createIntent(mActivity.getApplicationContext()));
    }

    public void stopGpsSensors()
    {
        // Stops the activity's beacon service. pauseServices and the connectivity receiver use it
        // when BLE location is enabled.
        mActivity.stopBeaconService();
    }

    public void notifyActivityLocation()
    {
        // Starts the activity's beacon service. resumeServices and the connectivity receiver call
        // it when BLE location is enabled in the config.
        mActivity.startBeaconService();
    }

    public boolean toggleScrolling()
    {
        // Returns whatever the map view reports after toggling its scrolling.
        return mapView.toggleScrolling();
    }

    @Override
    public boolean isNavigationInProgress()
    {
        // Answers the location service's callback with the route-loaded state, the same flag
        // isNavigationRunning reads.
        return isNavigationRunning();
    }

    /** Deviations are not reported again until the deviation cooldown has passed. */
    public void ignoreDeviation()
    {
        // Stamping the current time makes onNewLocation treat a deviation as just reported. No
        // further deviation event fires until DEVIATION_COOLDOWN_MS has passed; with a cooldown of
        // 10000 ms, the next one can come 10 s from now at the earliest.
        navigationManager.lastDeviationTime = System.currentTimeMillis();
    }

    @Override
    public boolean isDeadzoneEnabled()
    {
        // Read from a static flag of the service class, so it answers even before any binding
        // exists.
        return IndoorLocationService.useDeadzones;
    }

    public boolean isNavigationListenerMissing()
    {
        // Stays true until setNavigationListener has been given a non-null listener.
        return navigationManager.listener == null;
    }

    /**
     * Built on first use by getJunctionPopup and reused for every later check.
     */
    private PoiSummary popupPoint;
    private boolean compassEnabled;
    private PoiDetailsListener poiDetailsListener;

    /**
     * Holds the first sensor value rounded to whole degrees, recorded only in debug builds.
     */
    private float lastCompassDegrees;
    private final long updateIntervalMs = 1 * SECOND;

    /**
     * Created in onCreate only when the floor picker is enabled; every use in this class checks it
     * for null first.
     */
    protected MapReadyListener overlayController;

    /**
     * Static, so it spans fragment instances. When true, onLoadFinished moves the map to the route
     * source, and onLoadFinish skips the hint on the first load.
     */
    public static boolean startNavigationOnLoad = false;

    public void setCompassEnabled(boolean enabled)
    {
        compassEnabled = enabled;
    }

    public FloorPlanSet getBuildingInfo()
    {
        return buildingInfo;
    }

    public int getCurrentFloor()
    {
        return currentFloor;
    }

    // Called when the building data has been loaded by the indoor service.
    @Override
    public void onBuildingLoaded(FloorPlanSet buildingInfo)
    {
        DebugLog.debug("MapFragment", "onBuildingInfoInitialized");
        // Stored first, because updateMapView, showPoi and navigateToPoi all need the building to
        // project points or draw.
        this.buildingInfo = buildingInfo;

        // The floor picker overlay is attached to the activity's root view, which exists only
        // while the fragment has an activity.
        if (overlayController != null)
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                overlayController.attach(activity.getWindow().getDecorView().getRootView(), buildingInfo);
            }
        }

        // The service's current floor replaces the starting value 99 before the first map image is
        // chosen.
        currentFloor = indoorService.getCurrentFloorId();
        DebugLog.debugFormat("MapFragment", "Building info has been initialized, setting floor to %d", currentFloor);

        // Loads the floor image with the MANUAL rotation mode. refreshIndoorState then either
        // waits for layout on a first start or restarts a route whose locations have gone stale.
        updateMapView(true, false);
        refreshIndoorState();

        // A POI or destination asked for before the building arrived was parked in these fields;
        // replaying them here finishes that request now that points can be projected.
        if (pendingPoi != null)
        {
            showPoi(pendingPoi);
        }

        if (pendingDestination != null)
        {
            navigateToPoi(pendingDestination);
        }
    }

    @Override
    public void onLoadStart(RotationMode type)
    {
        if (mActivity != null)
        {
            // The map view may report from another thread, so the UI work is posted to the
            // activity's UI thread. It is dropped when the fragment no longer has its activity.
            mActivity.runOnUiThread(() -> onMapLoadStart(type));
        }
    }

    /**
     * Binder set by IndoorServiceConnection and null until connected. Several paths start and bind
     * the service when they find it null, and drop their current work.
     */
    IndoorLocationService.LocalBinder indoorService = null;
    /**
     * Floor whose map is shown. It starts at 99, and updateUserLocationMarker leaves the marker
     * alone while it still holds that value.
     */
    private int currentFloor = 99;
    private FloorPlanSet buildingInfo;
    private PointOfInterest pendingPoi;
    private PointOfInterest pendingDestination;
    /**
     * Route source stored by onLoadFinished when startNavigationOnLoad is set; onLoadFinish uses
     * it once to locate the user and then clears it.
     */
    private PointF pendingPoint;

    private void onMapLoadStart(RotationMode type)
    {
        DebugLog.debug(TAG, "Starts loading map.");
        // Stays true until onLoadFinish clears it.
        mapLoading = true;

        // The current map is captured into the snapshot view, which stays on top at full opacity
        // while the real map is hidden at alpha 0, so the screen does not go blank during the
        // load.
        snapshotView.captureView(mapView, type);
        if (progressView == null)
        {
            progressView = mActivity.findViewById(R.id.map_loading);
        }

        snapshotView.setAlpha(1f);
        snapshotView.setVisibility(View.VISIBLE);

        // The spinner is shown only when neither the loading overlay nor the info card is visible,
        // so it never stacks on top of them.
        if (loadingOverlay == null || loadingOverlay.getVisibility() != View.VISIBLE)
        {
            if (infoView == null || infoView.getVisibility() != View.VISIBLE)
            {
                progressView.setVisibility(View.VISIBLE);
            }
        }
        mapView.setAlpha(0f);
        mapLoadStartTime = System.currentTimeMillis();
    }

    /**
     * USER_TRIGGERED also turns following off and logs a LOCATE event in locateUser; APP_TRIGGERED
     * does neither.
     */
    public enum LocateTrigger
    {
        APP_TRIGGERED,
        USER_TRIGGERED,
    }

    // helper methods
    private boolean updateMapView(boolean reload, boolean setMaxWidth)
    {
        DebugLog.verbose(TAG, "updateMapView");

        // Returns false while the view or the service is not ready. onLocationUpdate uses a false
        // result to restore the floor it had before.
        if (mapView == null || indoorService == null)
        {
            return false;
        }
        else if (overlayController != null)
        {
            overlayController.refresh();
        }

        // A floor for which the service has no map file name also yields false.
        String mapFileName = indoorService.getFloorName(currentFloor);
        if (mapFileName == null)
        {
            return false;
        }

        // setMaxWidth picks FLOOR_AUTOCHANGE over MANUAL, and onLoadFinish hides the info card
        // after a FLOOR_AUTOCHANGE load. The result is whatever changeImageForLevel returns.
        return mapView.changeImageForLevel(mapFileName, setMaxWidth ? RotationMode.FLOOR_AUTOCHANGE : RotationMode.MANUAL,
            currentFloor);
    }

    public void navigateToPoi(PointOfInterest destination)
    {
        // Stored before the building check so onBuildingLoaded can replay it. It stays set
        // afterwards: each later location update in onLocationUpdate starts navigation to it until
        // resetNavigationState clears it.
        pendingDestination = destination;
        if (buildingInfo == null)
        {
            return;
        }
        locateUser(LocateTrigger.APP_TRIGGERED);
        int floor = destination.level;
        // With a fixed destination floor, the POI is projected onto the configured entrance floor
        // instead of its own level.
        if (AppConfig.getConfig().isDestinationFloorFixed())
        {
            floor = AppConfig.getConfig().getEntranceFloor();
        }
        // Longitude and latitude are projected into map coordinates of the chosen floor in the
        // loaded building.
        PointF position = MapProjection.project(destination.longitude, destination.latitude, floor, buildingInfo);
        // Only the position, floor, name and label come from the destination; the other
        // constructor arguments are the same constants showPoi passes.
        updateNavigationPoint(new NavigationPoint(0L, position, floor, null, destination.getName(),
            destination.label, false, -1, 0.0, true, 0), true, false);
    }

    public void navigateToPoint(NavigationPoint point, boolean isNeedToCalcPath)
    {
        updateNavigationPoint(point, isNeedToCalcPath, false);
    }

    public void updateNavigationPoint(NavigationPoint point, boolean isNeedToCalcPath, boolean showOnTop)
    {
        // Auto scroll is turned off first, so the map stays on the shown point instead of
        // following the user.
        mapView.setAutoScroll(false);
        mapView.showNavigationPoint(point, isNeedToCalcPath, showOnTop);
        // A floor switch goes through setFloorAndUpdate, which also redraws the route and the user
        // marker for that floor.
        if (point.level != currentFloor)
        {
            setFloorAndUpdate(point.level);
        }

        // mFollowUser is set here and cleared again by a user-triggered locate.
        mFollowUser = true;
    }

    // Connection
    public void bindGpsService()
    {
        // There are three cases. With no service object yet, it binds with BIND_AUTO_CREATE and
        // also starts the service, so the service outlives the binding. An object whose service no
        // longer runs is bound and started the same way. A running service that has stopped
        // updating only gets its updates resumed.
        if (gpsService == null)
        {
            Intent intent = new Intent(mActivity, GpsLocationService.class);
            mActivity.bindService(intent, gpsConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(intent);
        }
        else if (!LocationUtils.isServiceRunning(GpsLocationService.class, mActivity))
        {
            Intent intent = new Intent(mActivity, GpsLocationService.class);
            mActivity.bindService(intent, gpsConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(intent);
        }
        else if (!gpsService.isUpdating())
        {
            gpsService.startUpdates(mActivity);
            DebugLog.debug(TAG, "Resume gps service");
        }
    }


    /**
     * Positive answer of the connection error dialog: turns on Bluetooth or Wi-Fi, depending on
     * which one the dialog was raised for, then closes it.
     */
    private void onEnableConfirm(boolean forBluetooth, DialogInterface dialogInterface, int i)
    {
        if (forBluetooth)
        {
            enableBluetooth();
        }
        else
        {
            enableWifi();
        }
        dialogInterface.dismiss();
    }

    protected void setLocateButtonMargins(int left, int top, int right, int bottom)
    {
        if (locateButton != null)
        {
            // Margins are given in dp and converted to pixels for the current display. The cast
            // assumes the button sits in a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locateButton.getLayoutParams();
            params.setMargins(NetworkUtils.dpToPx(left, mActivity), NetworkUtils.dpToPx(top, mActivity),
                NetworkUtils.dpToPx(right, mActivity), NetworkUtils.dpToPx(bottom, mActivity));
            locateButton.setLayoutParams(params);
        }
    }

    @Override
    public void onLocateMeVisibilityChanged(boolean isVisible)
    {
        setLocateButtonVisible(isVisible);
    }

    /**
     * Shows a dialog that lets the user open the android location settings, where he can turn on
     * the location service.
     */
    public void showLocationServicesDialog(final Context context)
    {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setTitle(getResources().getString(R.string.location_services_disabled_title))
            .setMessage(getResources().getString(R.string.location_services_disabled_message))
            .setPositiveButton(android.R.string.ok, (dialog, which) -> openLocationSettings(context))
            .setIcon(android.R.drawable.ic_dialog_info).show();
    }

    public static void openLocationSettings(Context context)
    {
        // Opens the system screen for location source settings. It is static, so it works without
        // a fragment instance.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    private ImageView floorUpButton;
    private ImageView floorSkipButton;
    private ImageView floorMenuButton;
    private LinearLayout floorMenuLayout;
    private ImageView locateButton;
    /**
     * Shows a captured image of the previous map while a new floor image loads, then fades out.
     */
    private CopyCatImageView snapshotView;
    private IndoorMapView mapView;
    /**
     * Found in the activity layout, not in this fragment's view, and looked up again in
     * onMapLoadStart if it is still null.
     */
    private View progressView;
    /**
     * Platform short and long animation times, read in onCreate and used for every fade in this
     * class.
     */
    private int shortAnimDuration;
    private int longAnimDuration;
    /**
     * Sixty-second limit for the loading messages. MessageRunnable treats the message whose delay
     * equals this value as the final one.
     */
    private static final int MESSEGE_TIME_OUT = 60000;
    /**
     * Direction suffix used for map file names when no heading is known.
     */
    private static final String NORTH = "north";
    /**
     * True from onCreate until the first real location update. While true, locateUser and
     * onServiceStarted work without a user position.
     */
    private boolean waitingFirstLocation;
    private View loadingOverlay;
    /**
     * Blocking dialog shown while the indoor service restarts before the map is ready.
     */
    private ProgressDialog loadingDialog;

    /**
     * Set by onServiceStarted when it shows the resume dialog or the locating overlay. The next
     * real location update clears it, hides the overlay and shows a toast.
     */
    private boolean initializing;
    /**
     * Tracks the bind request, not the connection: it is set as soon as bindService is called and
     * cleared by unbindIndoorService.
     */
    private boolean indoorServiceBound;
    /**
     * Set only after gpsConnection accepts the binder, and cleared when the connection is released
     * or lost.
     */
    private boolean gpsServiceBound;

    /**
     * Codes that onLoadError maps to messages. Any other code shows a dialog with only an OK
     * button and no message.
     */
    private static final int ERROR_CODE_LOCATION_FETCH = 1;
    private static final int ERROR_CODE_INTERNET_CONNECTION = 2;
    private static final int ERROR_CODE_LOCATION_SERVICE = 3;
    private static final int ERROR_CODE_INDOOR_SERVICE = 4;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Only a MapActivity host sets the activity and the POI details listener; onCreateView
        // recovers mActivity through a cast if it is still null.
        if (context instanceof MapActivity)
        {
            mActivity = (MapActivity) context;
            poiDetailsListener = mActivity;
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view)
    {
        // The locate button does not return early, so the floor code below still runs, but none of
        // the floor button ids can match it.
        int id = view.getId();
        if (id == R.id.locate_me_button)
        {
            locateUser(LocateTrigger.USER_TRIGGERED);

        }

        // Floor buttons are relative to the configured default floor index: down goes to it, up to
        // one above it and skip to two above. For a default of 0 that gives floors 0, 1 and 2.
        int defaultFloor = AppConfig.getConfig().getDefaultFloorIndex();

        // The floor menu buttons are handled only when a venue key is set and does not match the
        // excluded value.
        if (AppConfig.getConfig().getVenueKey() != null && !AppConfig.getConfig().getVenueKey().contains("medcenter"))
        {
            if (id == R.id.floor_menu_button)
            {
                // The menu button toggles the floor menu. Each floor choice closes it and changes
                // floor only when the target differs from the shown floor.
                floorMenuLayout.setVisibility(floorMenuLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }

            else if (id == R.id.floor_down2)
            {
                floorMenuLayout.setVisibility(View.GONE);
                if (getCurrentFloor() != defaultFloor)
                {
                    setFloorAndUpdate(defaultFloor);
                }
            }

            else if (id == R.id.floor_up2)
            {
                floorMenuLayout.setVisibility(View.GONE);
                defaultFloor += 1;
                if (getCurrentFloor() != defaultFloor)
                {
                    setFloorAndUpdate(defaultFloor);
                }
            }
            else if (id == R.id.floor_skip2)
            {
                floorMenuLayout.setVisibility(View.GONE);
                defaultFloor += 2;
                if (getCurrentFloor() != defaultFloor)
                {
                    setFloorAndUpdate(defaultFloor);
                }
            }
        }
    }

    @Override
    public void onFirstChoice()
    {
        // First choice of the choice dialog hands the pending destination back to the activity as
        // a selected POI; without a pending destination nothing happens.
        if (pendingDestination != null)
        {
            ((MapActivity)getActivity()).onPoiSelected(pendingDestination);
        }
    }

    @Override
    public void onSecondChoice()
    {
        // The second choice opens an external maps app at the venue's coordinates.
        openMapsApp();
    }


    @Override
    public void onLocationLost()
    {
        // The GPS service is bound again only when checkPermissions passes; otherwise
        // checkPermissions has already raised its own dialogs.
        if (checkPermissions())
            bindGpsService();
    }

    public void stopIndoorService()
    {
        unbindIndoorService();
    }

    @Override
    public void onStatusRefresh()
    {
        // Releases GPS completely: it stops the service, tells the navigation controller and
        // unbinds, but only when the service is actually running. Unbinding is guarded by
        // gpsServiceBound because unbinding a connection that is not bound throws.
        if (LocationUtils.isServiceRunning(GpsLocationService.class, mActivity))
        {
            Intent locationServiceIntent = new Intent(mActivity, GpsLocationService.class);
            mActivity.stopService(locationServiceIntent);
            AppConfig.getNavigationController().stopGps();
            if (gpsServiceBound)
            {
                mActivity.unbindService(gpsConnection);
                gpsServiceBound = false;
            }
        }
    }

    @Override
    public void onOutsideVenue()
    {
        // Releases GPS, then records it as turned down by the user together with the current time.
        // gpsConnection refuses the GPS binder for an hour after that time, and the choice dialog
        // is offered.
        onStatusRefresh();
        gpsDisabledByUser = true;
        long disabledAt = gpsDisabledTimestamp = System.currentTimeMillis();
        if (gpsDisabledByUser || disabledAt > 0L && System.currentTimeMillis() - gpsDisabledTimestamp > 3600000L)
        {
            showGpsChoiceDialog();
        }
    }

    public void showGpsChoiceDialog()
    {
        onStatusRefresh();
        // The loading overlay and the spinner are hidden, so the dialog does not appear over them.
        if (loadingOverlay != null)
        {
            loadingOverlay.setVisibility(View.GONE);
        }
        if (progressView != null)
        {
            progressView.setVisibility(View.GONE);
        }
        // The dialog is offered only for a pending destination and is looked up by tag, so a
        // second copy is never added. It can't be cancelled, so the user has to take one of its
        // two choices.
        if (pendingDestination != null)
        {
            FragmentManager parentFragmentManager = getParentFragmentManager();
            String tag = ChoiceDialog.TAG;
            if (parentFragmentManager.findFragmentByTag(tag) == null)
            {
                DialogFragment dialog = ChoiceDialog.newInstance(this);
                dialog.show(getParentFragmentManager(), tag);
                dialog.setCancelable(false);
            }
        }
    }

    public void setFloorAndUpdate(int floor)
    {
        // setFloorLevel has to run first, because updateMapView reads currentFloor to pick the map
        // file.
        setFloorLevel(floor);
        updateMapView(false, false);
    }

    void floorUp()
    {
        // The service decides which floor lies above; show-on-map mode is then turned off, as it
        // is in floorDown.
        setFloorAndUpdate(indoorService.getFloorAbove(currentFloor));
        AppConfig.analytics.logEvent("setFloorLevelUp");
        mapView.setIsShowOnMapActive(false);

    }

    void floorDown()
    {
        setFloorAndUpdate(indoorService.getFloorBelow(currentFloor));
        AppConfig.analytics.logEvent("setFloorLevelDown");
        mapView.setIsShowOnMapActive(false);
    }

    /**
     * Called to do initial creation of a fragment. This is called after onAttach(Activity) and
     * before onCreateView(LayoutInflater, ViewGroup, Bundle).
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state,
     *                           this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Read once here and used for every fade in this class.
        shortAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        longAnimDuration = getResources().getInteger(android.R.integer.config_longAnimTime);

        // navigationManager is null until this line, so nothing that reaches the manager may run
        // before onCreate.
        navigationManager = new NavigationManager();
        // a mode dialog restored with this fragment answers the new manager
        NavModeDialog navModeDialog = (NavModeDialog) getChildFragmentManager().findFragmentByTag(NavModeDialog.TAG);
        if (navModeDialog != null)
        {
            navModeDialog.setListener(navigationManager);
        }
        // the server's map versions mark the stored maps that are out of date
        AppConfig.getMapVersionManager().fetchVersions(mActivity.getApplicationContext());
        if (AppConfig.getConfig().isFloorPickerEnabled())
        {
            overlayController = new FloorPickerControl(this);
        }

        // Each new fragment starts out waiting for its first location.
        waitingFirstLocation = true;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in
     *                           the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should
     *                           be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     *
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DebugLog.verbose(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.activity_main, container, false);
        // Keeps the display on while the map is shown.
        rootView.setKeepScreenOn(true);

        // initialize class members
        mapView = (IndoorMapView) rootView.findViewById(R.id.map_map);
        snapshotView = (CopyCatImageView) rootView.findViewById(R.id.snapshot_view);

        locateButton = (ImageView) rootView.findViewById(R.id.locate_me_button);

        // The configured locate icon is skipped for some venue keys and when it is 0.
        if (AppConfig.getConfig().getLocateUserIconRes() != 0 && !AppConfig.getConfig().getVenueKey().contains("medcenter") && !AppConfig.getConfig().getVenueKey().contains("grocermart"))
            locateButton.setImageResource(AppConfig.getConfig().getLocateUserIconRes());
        locateButton.setOnClickListener(this);
        // The cast assumes a MapActivity host, as onAttach does.
        if (mActivity == null)
            mActivity = (MapActivity) getActivity();
        // These views belong to the activity layout, so they are found through the activity rather
        // than through rootView.
        loadingOverlay = mActivity.findViewById(R.id.loading_overlay);
        progressView = mActivity.findViewById(R.id.map_loading);
        infoView = mActivity.findViewById(R.id.map_info_card);


        // The floor buttons become visible only with the floor picker enabled, and get listeners
        // only when the venue key does not contain an excluded value.
        if (AppConfig.getConfig().isFloorPickerEnabled())
        {
            rootView.findViewById(R.id.container_floor_buttons).setVisibility(View.VISIBLE);

            if (!AppConfig.getConfig().getVenueKey().contains("medcentre"))
            {
                floorMenuButton = rootView.findViewById(R.id.floor_menu_button);
                floorUpButton = rootView.findViewById(R.id.floor_up2);
                floorSkipButton = rootView.findViewById(R.id.floor_skip2);
                floorMenuLayout = rootView.findViewById(R.id.floor_menu);
                // All four floor buttons share onClick, which tells them apart by id.
                for (int button : new int[]{R.id.floor_menu_button, R.id.floor_up2, R.id.floor_skip2, R.id.floor_down2})
                    rootView.findViewById(button).setOnClickListener(this);
            }

        }

        // The fragment listens for map load start and finish, long presses and smooth drawing;
        // onLoadStart and onLoadFinish drive the snapshot fade.
        mapView.setOnMapLoadingListener(this);
        mapView.setOnLongPressListener(this);
        mapView.setSmoothDrawingListener(this);

        // Created with the view, so it exists before any onResume can start it.
        navigationTicker = new CountdownTimer();

        mapView.setOnMapOrientationChangedListener(new MapOrientationListener(this));

        return rootView;
    }


    /**
     * Called when the fragment is no longer in use. This is called after onStop() and before
     * onDetach().
     */
    @Override
    public void onDestroy()
    {
        mapView.dismissProgressDialog();

        AppConfig.getNavigationController().stopCounting();
        AppConfig.getNavigationController().clearLocationListener();
        // initialZoomDone is static, so clearing it here lets the next fragment instance zoom to
        // the initial view again.
        initialZoomDone = false;

        // Pairs with the registration in onViewCreated; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(stopServiceReceiver);
        super.onDestroy();
    }

    /**
     * Called when the fragment is no longer attached to its activity. This is called after
     * onDestroy().
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Both references are cleared so the fragment no longer holds the activity; any later call
        // that reaches mActivity finds null.
        poiDetailsListener = null;
        mActivity = null;
    }

    /**
     * Called when the Fragment is no longer resumed.
     */
    @Override
    public void onPause()
    {
        DebugLog.verbose(TAG, "onPause");
        super.onPause();

        // A running route is marked paused together with the pause time. onLocationUpdate and
        // refreshIndoorState clear navigationPaused again.
        if (isNavigationRunning())
        {
            navigationPaused = true;
            pausedAt = System.currentTimeMillis();
        }
        // A location received within the last 5 seconds (5000 ms) sets recentlyLocated.
        if (System.currentTimeMillis() - lastLocationTime < 5000)
        {
            recentlyLocated = true;
        }
        // Lets onLocationStateChanged reload the map once more after the fragment resumes.
        indoorUpdatePending = false;

        mapView.setOnLocateMeButtonVisibilityChangeListener(null);
        mapView.setIsShowOnMapActive(false);

        // While a route runs, loader 1001 is destroyed and the ticker paused.
        if (isNavigationRunning())
        {
            LoaderManager.getInstance(this).destroyLoader(1001);
            navigationTicker.pause();
        }

        if (overlayController != null)
        {
            overlayController.refresh();
        }

        // With GPS enabled, shouldReleaseGps chooses between releasing the service completely and
        // only stopping its updates, which resumeGpsService can restart later.
        if (AppConfig.getConfig().isGpsEnabled())
        {
            if (NetworkUtils.shouldReleaseGps(mActivity))
                onStatusRefresh();
            else
                pauseGpsService();
        }

        // Pairs with the registrations in onResume; the two lists have to stay in step, or
        // unregistering throws.
        mActivity.unregisterReceiver(refreshFloorReceiver);
        mActivity.unregisterReceiver(bluetoothReceiver);

        AppConfig.onActivityPaused();
    }

    private static final int REQUEST_CODE = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CODE:
                // An empty result array (an interrupted request) and any denied permission both
                // show a toast and return. Services resume only when every permission is granted.
                if (grantResults.length == 0)
                {
                    Toast.makeText(mActivity, "You need to grant permissions", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int result : grantResults)
                {
                    if (result != PackageManager.PERMISSION_GRANTED)
                    {
                        Toast.makeText(mActivity, "You need to grant permissions", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                resumeServices();

        }
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume()
    {
        DebugLog.verbose(TAG, "onResume");
        super.onResume();

        // The service callback is attached again on each resume, so updates reach this fragment
        // once more.
        if (indoorService != null)
        {
            indoorService.setCallback(this);
        }

        mapView.setOnLocateMeButtonVisibilityChangeListener(this);

        // The ticker resumes only for a loaded route, matching its pause in onPause.
        if (isNavigationRunning())
        {
            navigationTicker.start();
        }

        // resumeGpsService restarts updates only for a bound service that has stopped them.
        if (AppConfig.getConfig().isGpsEnabled())
            resumeGpsService();

        // Both receivers registered here are unregistered in onPause.
        IntentFilter intentFilter = new IntentFilter("com.meldetro.dizinav.app.android.action.refreshFloor");
        mActivity.registerReceiver(refreshFloorReceiver, intentFilter);

        intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mActivity.registerReceiver(bluetoothReceiver, intentFilter);

        AppConfig.onActivityResumed();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (AppConfig.debug)
        {
            lastCompassDegrees = Math.round(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Called when the Fragment is visible to the user. This is generally tied to Activity.onStart
     * of the containing Activity's lifecycle.
     */
    @Override
    public void onStart()
    {
        DebugLog.verbose(TAG, "onStart");
        super.onStart();
        // This fragment becomes the navigation controller's location listener; onDestroy clears
        // it.
        AppConfig.getNavigationController().setLocationListener(this);
        // Stored zoom and heading preferences are applied before the services start delivering
        // locations.
        applyMapPreferences();
        resumeServices();

        // The loading messages drained in onStop are scheduled again while the overlay still
        // waits for the first location.
        if (waitingFirstLocation && loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE)
        {
            scheduleMessages(MESSEGE_TIME_OUT);
        }

        // Counting starts only if the controller is not already running; onStop stops it once the
        // app has left the foreground.
        if (!NavigationController.isRunning())
        {
            AppConfig.getNavigationController().startCounting();
        }
    }

    /**
     * Called when the Fragment is no longer started.  This is generally tied to Activity.onStop of
     * the containing Activity's lifecycle.
     */
    @Override
    public void onStop()
    {
        DebugLog.verbose(TAG, "onStop");
        super.onStop();
        // Indoor, GPS and BLE services are released according to the config; onStart resumes them.
        pauseServices();

        // Queued loading messages are taken off the handler, so none fires while the fragment is
        // stopped.
        if ((handler != null) && (pendingMessages != null) && (pendingMessages.size() > 0))
        {
            drainMessages();
        }

       clearNavigationState();

        if (!AppConfig.isAppInForeground())
        {
            AppConfig.getNavigationController().stopCounting();
        }
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned.
     *
     * @param view               The View returned by onCreateView(LayoutInflater, ViewGroup,
     *                           Bundle).
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The stop-service broadcast releases GPS; this receiver stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.meldetro.dizinav.app.android.action.stopService");
        mActivity.registerReceiver(stopServiceReceiver, intentFilter);
    }

    /**
     * Refreshes the overlay controls on the UI thread.
     */
    private void refreshOnUi()
    {
        mActivity.runOnUiThread(this::refreshOverlay);
    }

    private void postLocationUpdate(MapLocation location, boolean floorChanged)
    {
        // Location changes are posted to the UI thread and run after the current callback has
        // returned.
        mActivity.runOnUiThread(() -> updateLocationOnMap(location, floorChanged));
    }

    /**
     * Dispatched once the map has finished rendering.
     */
    @Override
    public void onLoadFinish(RotationMode type)
    {
        DebugLog.debug(TAG, "Finishes loading map. type: " + type);
        mapLoading = false;

        // Any restart progress dialog is closed now and again shortly afterwards.
        dismissProgressDelayed();

        if (!initialZoomDone)
        {
            // Before the first zoom, with no user location, no pending destination and no route to
            // start on load, a hint appears, waits 2 s, fades out over 6 s and is then removed.
            if ((indoorService == null || indoorService.getCurrentLocation() == null)
                    && pendingDestination == null && !startNavigationOnLoad && getActivity() != null)
            {
                mapHintView = getActivity().findViewById(R.id.map_hint);
                if (mapHintView.getVisibility() == View.GONE)
                {
                    mapHintView.setVisibility(View.VISIBLE);
                    mapHintView.animate().alpha(0f).setDuration(6000).setStartDelay(2000).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            mapHintView.setVisibility(View.GONE);
                        }
                    });
                }

                initialZoomDone = false;
            }
        }

        // Tells the map view that the next location is the first one on this map image.
        mapView.setFirstLocationForNewMap(true);
        progressView.setVisibility(View.GONE);
        // The new map fades in while the snapshot fades to 0.2 over twice as long; when that fade
        // ends, the snapshot is hidden and its captured image released.
        mapView.animate().alpha(1f).setDuration(longAnimDuration).setListener(null);
        snapshotView.animate().alpha(0.2f).setDuration(2 * longAnimDuration).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                snapshotView.setVisibility(View.GONE);
                snapshotView.captureView(null, null);
                progressView.setVisibility(View.GONE);

            }
        });

        // Only on the first load of a session: the camera animates to the configured initial
        // centre and zoom, and initialZoomDone blocks this on later loads.
        if (!MapActivity.sessionActive && !initialZoomDone)
        {
            Log.d(TAG, "Zooming out to 0!");

            float scale = AppConfig.getConfig().getDefaultZoom();

            PointF pointf = AppConfig.getConfig().getInitialMapCenter();

            mapView.animateToWithDuration(pointf.x, pointf.y, scale, AppConfig.getConfig().getCameraAnimationDuration());

            mapView.setDefaultScale(ScreenUtils.getLocationRatio(mActivity));
            setLocateButtonVisible(true);
            initialZoomDone = true;
        }

        // After a FLOOR_AUTOCHANGE load the visible info card is hidden; loads of any other type
        // keep it.
        if (infoView != null && infoView.getVisibility() == View.VISIBLE)
        {
            Log.d(TAG, "examining map load finish case " + type.toString());
            switch (type)
            {
            case FLOOR_AUTOCHANGE:
                if (infoView != null && infoView.getVisibility() == View.VISIBLE)
                {
                    infoView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }

        // A route source stored by onLoadFinished is used once to locate the user.
        if (pendingPoint != null)
        {
            locateUser(LocateTrigger.APP_TRIGGERED);
            pendingPoint = null;
        }

        // On this instance's first load, the map scrolls to the user at default zoom unless the
        // location is already on screen.
        if(!initialZoomApplied)
        {
            if(!mapView.isLocationVisible())
            {
                mapView.forceScrollToPosition(IndoorMapView.ZoomType.DEFAULT_ZOOM);
            }
            initialZoomApplied = true;
        }

        // Set by locateUser when it had to change floors, so the scroll waits until the new floor
        // image is in place.
        if(locateOnNextLoad)
        {
            mapView.forceScrollToPosition(IndoorMapView.ZoomType.DEFAULT_ZOOM);
            locateOnNextLoad = false;
        }

        // The locate button appears when the user is on another floor or off screen; otherwise the
        // map scrolls to the user.
        if(lastUserLocation != null && currentFloor != lastUserLocation.floor)
        {
            setLocateButtonVisible(true);
        }
        else
        if(!mapView.isLocationVisible())
        {
            setLocateButtonVisible(true);
        }
        else
        {
            mapView.forceScrollToPosition(IndoorMapView.ZoomType.DEFAULT_ZOOM);
        }
    }


    @Override
    public boolean isNearby(MapLocation location, MapLocation previousLocation)
    {
        // Both positions are converted with the shown floor's plan, not their own floors. They
        // count as nearby only between 0.5 and 10 meters apart: 3 m is nearby, while 0.2 m and 12
        // m are not.
        GeoPoint s1 = toGeoPoint(location.position, currentFloor);

        GeoPoint s2 = toGeoPoint(previousLocation.position, currentFloor);

        float distance = distanceBetween(s1, s2);

        return distance < 10 && distance > 0.5;
    }

    @Override
    public void onReady()
    {
        DebugLog.debug(TAG, "onFinishInitializing");
    }

    @Override
    public void onServiceStarted()
    {
        DebugLog.verbose(TAG, "onStartInitializing");
        // Without a position and without a route, the map is scaled to the location ratio around
        // (0,0) and the locate button is offered; no overlay is shown.
        if (waitingFirstLocation && !isNavigationRunning())
        {
            mapView.setScaleAndCenter(ScreenUtils.getLocationRatio(mActivity), new PointF(0f, 0f));
            setLocateButtonVisible(true);
        }
        else
        {
            // Otherwise a running route asks whether to resume, or the locating overlay appears;
            // initializing makes the next real update hide it.
            if (isNavigationRunning())
            {
                showResumeNavigationDialog();
            }
            else
            {
                showLoading(getString(R.string.loading_screen_locating));
            }
            initializing = true;
        }
    }

    private void refreshIndoorState()
    {
        // While still waiting for the first location, the service's floor is taken and the map
        // updated once the view has its size.
        if (waitingFirstLocation && !isNavigationRunning())
        {
            currentFloor = indoorService.getCurrentFloorId();
            updateMapViewWhenReady();

        }
        else if (isNavigationRunning())
        {
            navigationPaused = false;
            // During navigation, more than 60 s (60 * 1000 ms) without a location shows the
            // service error and asks for the route again.
            if (System.currentTimeMillis() - lastLocationTime > 60 * 1000)
            {
                showLoading(getString(R.string.indoor_service_error));
                restartNavigation();
            }
        }

        // If the controller's active source is indoor, the service's current position is fed
        // through the controller, then through onLocationUpdate as an ordinary indoor update, and
        // the map moves to the user. The map x and y go into the Location's longitude and
        // latitude.
        MapLocation mapLocation = indoorService.getMapPosition();
        if (mapLocation != null && INDOOR.equals(AppConfig.getNavigationController().getLocationSource()))
        {
            Location indoorLocation = new Location(INDOOR);
            indoorLocation.setLongitude(mapLocation.position.x);
            indoorLocation.setLatitude(mapLocation.position.y);
            AppConfig.getNavigationController().processLocation(indoorLocation, INDOOR, mActivity, mapLocation.floor, mapLocation);
            onLocationUpdate(mapLocation, false, INDOOR);
            locateUser(LocateTrigger.APP_TRIGGERED);
        }
    }

    final void restartNavigation()
    {
        // Asks for a new route to the same destination from the current position; with no
        // destination nothing happens.
        PointOfInterest destination = navigationManager.destinationPoi;
        if (destination != null)
        {
            startNavigation(destination, null, false);
        }
    }

    /**
     * Time of the last real location update that arrived while navigation was not paused.
     * refreshIndoorState and onLoadFinished compare it with their timeouts.
     */
    private long lastLocationTime;

    // holds a location that arrived before any heading, until the heading arrives
    private MapLocation pendingLocation;

    public void showPoi(PointOfInterest poi)
    {
        // if building info is not loaded yet, cache and return
        if (buildingInfo == null)
        {
            pendingPoi = poi;
            return;
        }

        // otherwise set pending to null and process
        pendingPoi = null;

        // Projected with the service's building; the point also keeps the POI's original
        // longitude, latitude and level.
        PointF point = MapProjection.project(poi.longitude, poi.latitude, poi.level,
                indoorService.getBuildingInfo());
        NavigationPoint poiPoint = new NavigationPoint(0L, point, poi.level, null,
                poi.getName(), poi.label, false, -1, 0.0, true, 0);
        poiPoint.latitude = poi.latitude;
        poiPoint.longitude = poi.longitude;
        poiPoint.levelClickedOn = poi.level;
        DebugLog.debugFormat(TAG, " showing POI on map lon %f lat %f level %d", poi.longitude, poi.latitude, poi.level);

        // Shown on top and with path calculation; updateNavigationPoint also switches to the POI's
        // floor when needed.
        updateNavigationPoint(poiPoint, true, true);

        // With POI details enabled, the same point is also set as the map popup.
        if (AppConfig.getConfig().isPoiDetailsEnabled())
        {
            this.setPopupPoint(poiPoint);
        }

    }

    /**
     * Sets the navigation point to be shown in the map popup.
     *
     * @param poi the point to show.
     */
    public void setPopupPoint(NavigationPoint poi)
    {
        mapView.setPopupPointToDraw(poi);
    }

    /**
     * Restarts the navigation and shows the loading overlay.
     */
    protected void onNavigationCancelled(DialogInterface dialog, int id)
    {
        // Serves as the resume button of the resume dialog: it asks for the route again and shows
        // the service error overlay until the new result arrives.
        restartNavigation();
        showLoading(getString(R.string.indoor_service_error));
    }

    private void onStopNavigationClicked(DialogInterface dialog, int id)
    {
        // The stop button only reports onRouteStart to the listener, which has to be set.
        navigationManager.listener.onRouteStart();
    }

    /**
     * Asks the user whether to resume the running navigation.
     */
    private void showResumeNavigationDialog()
    {
        // AlertDialog closes itself after either button handler has run.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme);
        builder.setMessage(R.string.navigation_interrupted_message).setTitle(R.string.navigation_interrupted_title);
        builder.setPositiveButton(R.string.button_resume_navigation, (dialog, which) -> onNavigationCancelled(dialog, which));
        builder.setNegativeButton(R.string.button_stop_navigation, (dialog, which) -> onStopNavigationClicked(dialog, which));
        builder.create().show();
    }

    private void onLocationChoice(boolean forBluetooth, DialogInterface dialogInterface, int i)
    {
        if (!forBluetooth)
            requestBluetooth();
    }

    public void requestBluetooth()
    {
        // The auto-enable preference counts as true when unset. When it is off, the connection
        // error dialog lets the user choose instead.
        if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(getString(R.string.pref_key_auto_enable_bluetooth), true))
        {
            enableBluetooth();
            Toast.makeText(mActivity, R.string.bluetooth_enabled, Toast.LENGTH_SHORT).show();
        }
        else
        {
            showConnectionError(true);
        }
        setCompassEnabled(true);
    }

    /**
     * Updates the IndoorMapView to the current floor once its size is known.
     */
    @SuppressLint("NewApi")
    private void updateMapViewWhenReady()
    {
        DebugLog.debug(TAG, "updateMapViewWhenSizesAvailable");

        final ViewTreeObserver observer = mapView.getViewTreeObserver();
        // A dead observer can't take a listener, so the update is skipped.
        if (!observer.isAlive())
        {
            return;
        }

        // The map image choice needs the view's laid-out size. The global layout callback runs
        // after layout and fires at most once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // remove this layout listener to prevent being called again in the future
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // check the indoor service in case it died meanwhile
                if (indoorService != null)
                {
                    updateMapView(false, false);
                }
            }
        });
    }

    /**
     * Static and volatile, so it is shared by all instances and threads. It is set once the
     * initial zoom has run and cleared in onDestroy.
     */
    private static volatile boolean initialZoomDone;
    /**
     * Per-instance counterpart for the first scroll to the user in onLoadFinish.
     */
    private boolean initialZoomApplied;

    /**
     * Static flag set by onOutsideVenue. Together with gpsDisabledTimestamp it keeps the GPS
     * binding refused for an hour (3600000 ms).
     */
    private static boolean gpsDisabledByUser;
    public static long gpsDisabledTimestamp;

    private void resumeServices()
    {
        // Each location source starts only if enabled in the config. GPS also needs
        // checkPermissions, which onLocationLost runs once more.
        if (AppConfig.getConfig().isIndoorEnabled())
            startIndoorService();
        if (AppConfig.getConfig().isGpsEnabled() && checkPermissions())
            onLocationLost();
        if (AppConfig.getConfig().isBleEnabled(mActivity))
            notifyActivityLocation();
    }

    private boolean checkPermissions()
    {
        // Both results are stored in fields. An unavailable location service raises the settings
        // dialog, absent permissions go to requestPermissions, and the result is true only if both
        // checks pass.
        hasLocationPermission = LocationUtils.isLocationAvailable(mActivity);
        hasBluetoothPermission = LocationUtils.hasRequiredPermissions(mActivity);

        if (!hasLocationPermission)
        {
            showLocationServicesDialog(mActivity);
        }
        if (!hasBluetoothPermission)
        {
            requestPermissions(mActivity, REQUEST_CODE);
        }

        return hasLocationPermission && hasBluetoothPermission;
    }

    private void pauseServices()
    {
        // Mirror of resumeServices for onStop; GPS is released completely through onStatusRefresh.
        if (AppConfig.getConfig().isIndoorEnabled())
        {
            stopIndoorService();
        }
        if (AppConfig.getConfig().isGpsEnabled())
        {
            onStatusRefresh();
        }
        if (AppConfig.getConfig().isBleEnabled(mActivity))
        {
            stopGpsSensors();
        }
    }

    /**
     * Refreshes the shown floor on request.
     */
    private BroadcastReceiver refreshFloorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Integer.MIN_VALUE means setFloorLevel has never run; otherwise the floor shown
                // before the last change comes back. Without one, the last geo location's level is
                // used, and failing that the configured default floor id parsed as a number.
                if (previousFloor > Integer.MIN_VALUE)
                {
                    setFloorAndUpdate(previousFloor);
                }
                else
                {
                    if (AppConfig.getNavigationController().getLastGeoLocation() != null)
                    {
                        GeoLocation location = AppConfig.getNavigationController().getLastGeoLocation();
                        setFloorAndUpdate(location.level);
                    }
                    else
                    {
                        setFloorAndUpdate(Integer.parseInt(AppConfig.getConfig().getDefaultFloorId()));
                    }
                }
            }
            catch (NumberFormatException ne)
            {
                // A default floor id that is not a number is only logged, and the floor stays as
                // it is.
                DebugLog.error(TAG, ne.getMessage());
            }
        }

    };


    private void pauseGpsService()
    {
        // Stops updates but keeps the binding, so resumeGpsService can restart them.
        if (gpsService != null)
        {
            gpsService.stopUpdates();
            DebugLog.debug(TAG, "Pause gps service");
        }
    }

    private void resumeGpsService()
    {
        if (gpsService != null && gpsServiceBound && (!gpsService.isUpdating()))
        {
            gpsService.startUpdates(mActivity);
            DebugLog.debug(TAG, "Resume gps service");
        }
    }

    private NavigationManager navigationManager;
    /**
     * True between onMapLoadStart and onLoadFinish.
     */
    private boolean mapLoading;
    /**
     * Releases GPS when the stop-service broadcast arrives, if GPS is enabled.
     */
    private BroadcastReceiver stopServiceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (AppConfig.getConfig().isGpsEnabled())
            {
                onStatusRefresh();
            }
        }
    };

    /**
     * Accepts the GPS binder only once per binding and outside the user's one-hour opt-out; any
     * other connection is unbound at once.
     */
    private final ServiceConnection gpsConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // the GPS is only used again an hour after the user turned it down
            if (!gpsServiceBound && (!gpsDisabledByUser || System.currentTimeMillis() - gpsDisabledTimestamp > 3600000L))
            {
                // The service gets this fragment as its indoor listener, the controller is told
                // GPS has started, and updates begin.
                gpsBinder = (GpsLocationService.LocalBinder) binder;
                gpsService = gpsBinder.getService();
                gpsBinder.setIndoorListener(MapFragment.this);
                gpsServiceBound = true;
                AppConfig.getNavigationController().startGps();
                DebugLog.warn("GPS", "started");
                DebugLog.verbose(TAG, "GpsService connected");
                gpsService.startUpdates(mActivity);
            }
            else if (!gpsServiceBound)
            {
                // the binding is not kept while the GPS stays turned down
                mActivity.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only a connection that was accepted is torn down; onStatusRefresh then stops the
            // service if it still runs.
            if (gpsServiceBound)
            {
                gpsServiceBound = false;
                AppConfig.getNavigationController().stopGps();
                onStatusRefresh();
                DebugLog.warn("GPS", "disconnected");
            }
        }
    };

    public void requestPermissions(Activity activity, int requestCode)
    {
    }

    @SuppressLint("MissingPermission")
    private void enableBluetooth()
    {
        // Turns the adapter on directly and marks Bluetooth as managed by the activity.
        BluetoothAdapter.getDefaultAdapter().enable();
        mActivity.bluetoothManaged = true;
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            // Bluetooth turning off raises a non-cancellable dialog; turning on is only logged.
            // Other states are ignored.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state)
                {
                    case BluetoothAdapter.STATE_OFF:
                        showBluetoothOffDialog(true);
                        DebugLog.debug(TAG, "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        DebugLog.debug(TAG, "Bluetooth on");
                        break;
                }
            }
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts within 5 seconds of connectivityChangedAt are dropped without looking at
            // their action.
            if (System.currentTimeMillis() - connectivityChangedAt < 5 * SECOND )
                return;
            else
            if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
            {
                boolean connect = NetworkUtils.isConnected(mActivity);

                // With a connection and the permissions, each enabled source restarts: the indoor
                // service is stopped and started, GPS is released and bound again if location is
                // available, and the beacon service is stopped and started.
                if (connect)
                {
                    DebugLog.debug(TAG, "Internet connection available");
                    if (LocationUtils.hasRequiredPermissions(mActivity))
                    {
                        if (AppConfig.getConfig().isIndoorEnabled())
                        {
                            restartIndoorService();
                        }
                        if (AppConfig.getConfig().isGpsEnabled() && LocationUtils.isLocationAvailable(mActivity))
                        {
                            onStatusRefresh();
                            onLocationLost();
                        }
                        if (AppConfig.getConfig().isBleEnabled(mActivity))
                        {
                            stopGpsSensors();
                            notifyActivityLocation();
                        }
                    }
                }
                else
                {
                    // Without a connection only a toast appears; no service is stopped.
                    DebugLog.debug(TAG, "Internet connection unavailable");
                    MessageToast.makeText(mActivity, R.string.connection_error, Toast
                            .LENGTH_SHORT).show();
                }
            }
        }
    };

    public void restartIndoorService()
    {
        DebugLog.warn("Indoor service", "restart");
        Intent intent = IndoorLocationService.createIntent(mActivity);
        // Stopping and then starting gives the service a fresh run before the bind;
        // bindIndoorService skips binding if a binder is still held.
        mActivity.stopService(intent);
        mActivity.startService(intent);
        bindIndoorService(intent);
        // While the map is not ready, a progress dialog covers the wait; onLoadFinish dismisses
        // it.
        if (!mapView.isReady())
        {
            showProgressDialog();
        }
    }

    public void bindIndoorService(Intent intent)
    {
        // Skipped when a bind was already requested and a binder is held. With flags 0 the binding
        // does not create the service, so the connection arrives only once the service runs.
        if (!indoorServiceBound || indoorService == null)
        {
            mActivity.bindService(intent, indoorServiceConnection, 0);
            indoorServiceBound = true;
        }
    }

    public void setLocateButtonVisible(boolean visible)
    {
        // Fades in from alpha 0 only when the button is GONE, and fades out only when it is
        // VISIBLE, setting GONE when the fade ends. Repeated calls with the same value do nothing.
        if (visible && locateButton.getVisibility() == View.GONE)
        {
            locateButton.setAlpha(0f);
            locateButton.setVisibility(View.VISIBLE);
            locateButton.animate().alpha(1f).setDuration(shortAnimDuration).setListener(null);
        }
        else if (!visible && locateButton.getVisibility() == View.VISIBLE)
        {
            locateButton.setAlpha(1f);
            locateButton.setVisibility(View.VISIBLE);
            locateButton.animate().alpha(0f).setDuration(shortAnimDuration).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    locateButton.setVisibility(View.GONE);
                }
            });
        }
    }

    private static void dismissDialog(DialogInterface dialog1, int which)
    {
        dialog1.dismiss();
    }

    /**
     * Displays a dialog which tells the user that Bluetooth is off.
     */
    public void showBluetoothOffDialog(final boolean bluetooth)
    {
        // Not cancellable; OK passes the flag on to onLocationChoice.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme);
        builder.setCancelable(false).setTitle(R.string.bluetooth_disabled_warning).setMessage(R.string
                .alternative_navigation).setPositiveButton(android.R.string.ok, (dialog, which) -> onLocationChoice
                (bluetooth, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void dismissDialogQuietly(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    public void showConnectionError(final boolean forBluetooth)
    {
        if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE)
        {
            hideLoadingOverlay();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme);
        // The message depends on whether BLE location is enabled in the config.
        String message = AppConfig.getConfig().isBleEnabled(mActivity.getApplicationContext())
                ? getString(R.string.connection_open_location_menu)
                : getString(R.string.location_engines_disabled);
        // Settings turns on Bluetooth or Wi-Fi through onEnableConfirm; cancel only closes the
        // dialog.
        builder.setPositiveButton(R.string.botton_settings, (dialog, which) -> onEnableConfirm
                (forBluetooth, dialog, which))
            .setNegativeButton(R.string.button_cancel_double, (dialog, id) -> dismissDialogQuietly(dialog, id))
            .setMessage
                (message);

        AlertDialog dialog = builder.create();
        dialog.show();
        // Every display logs a connection error event.
        AppConfig.analytics.logError("ERROR_CONNECTION", "Init error");
        if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE)
        {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares a dialog informing the user that an error has occurred when loading the indoor assets.
     *
     * @param error the reason for the error
     */
    @Override
    public void onLoadError(int error)
    {
        if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE)
        {
            hideLoadingOverlay();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme);
        builder.setPositiveButton(R.string.button_ok, (dialog, id) -> dismissDialog(dialog, id));

        // Each known code picks its message; BLE being enabled changes the text for code 2.
        switch (error)
        {
            case ERROR_CODE_LOCATION_FETCH:
                builder.setMessage(getString(R.string.location_fetch_error));
                break;
            case ERROR_CODE_INTERNET_CONNECTION:
                String message = AppConfig.getConfig().isBleEnabled(mActivity.getApplicationContext())
                        ? getString(R.string.please_restart_entering_building)
                        : getString(R.string.general_indoor_error);
                builder.setMessage(message);
                break;
            case ERROR_CODE_LOCATION_SERVICE:
                builder.setMessage(getString(R.string.select_location_option));
                break;
            case ERROR_CODE_INDOOR_SERVICE:
                builder.setMessage(getString(R.string.enable_location_option));
                break;
            default:

                break;
        }
        builder.create().show();

        if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE)
        {
            loadingOverlay.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the map of the current floor that matches the current heading direction.
     */
    public void reloadMapForHeading()
    {
        // The heading's compass direction supplies a file name suffix, or NORTH when there is no
        // service or no heading.
        String direction = indoorService != null && indoorService.getHeading() != null
                ? CompassDirection.fromHeading(indoorService.getHeading().heading).getFileNameSuffix() : NORTH;
        if (indoorService != null)
        {
            String mapFileName = indoorService.getFloorName(getCurrentFloor());
            if (mapFileName != null)
            {
                // The floor name serves as a format string whose placeholder takes the suffix, and
                // the resulting file is downloaded straight into the map view with MANUAL
                // rotation.
                mapFileName = String.format(mapFileName, direction);
                AppConfig.getMapVersionManager().downloadMap(mapFileName, mActivity.getApplicationContext(), mapView, RotationMode.MANUAL);
                mapView.setMessageFailedMapsShown(false);
            }
        }
    }

    /**
     * Looked up in onLoadFinish and hidden by hideOverlays and onCreateLoader.
     */
    private View mapHintView;
    private View infoView;
    /**
     * Set by locateUser when it switched floors; onLoadFinish scrolls to the user once and clears
     * it.
     */
    private boolean locateOnNextLoad;

    public void showLoading(String message)
    {
        if (loadingOverlay == null)
        {
            loadingOverlay = mActivity.findViewById(R.id.loading_overlay);
        }

        // An empty or null message keeps the text already on the overlay.
        if (!TextUtils.isEmpty(message))
        {
            ((TextView) loadingOverlay.findViewById(R.id.loading_text)).setText(message);
        }

        // Always fades in from 0, even if the overlay is already visible.
        loadingOverlay.setAlpha(0f);
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.animate().alpha(1f).setDuration(shortAnimDuration).setListener(null);
    }

    private void hideLoadingOverlay()
    {
        // Fades from full opacity to 0, then sets GONE; a caller that sets GONE right afterwards
        // ends the fade early.
        if (loadingOverlay != null)
        {
            loadingOverlay.setAlpha(1f);
            loadingOverlay.animate().alpha(0f).setDuration(shortAnimDuration).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    loadingOverlay.setVisibility(View.GONE);

                }
            });

        }
        else
        {
            DebugLog.debug(TAG, "mLoadingProgressDialog is null");
        }
    }

    private void showNoLocationMessage()
    {
        showLoading(getString(R.string.loading_screen_no_service_description));
    }

    private void updateLocationOnMap(MapLocation location, boolean floorChanged)
    {
        mapView.setLocation(location, floorChanged);
    }

    /**
     * Last location handed to the map, after any GPS floor override, anchoring or snapping;
     * snapped locations reuse its axis.
     */
    private MapLocation lastUserLocation;
    /**
     * How long, in ms, locations are held back while waiting for a heading: 10 s from the first
     * heading-less location.
     */
    private static final int MAX_DELAY = 10000;
    private long firstLocationWaitStart = 0;

    /**
     * Provider of the previous update; a change is announced and restores the default scale.
     */
    private String lastLocationProvider;
    private boolean mFollowUser;
    private boolean recentlyLocated;
    /**
     * Distance off the route, shared with NavigationManager: 0 when snapped, a computed distance
     * otherwise, and -1 when unknown, in which case isDeviated computes it.
     */
    private double deviationDistance = -1;

    /**
     * Floor shown before the last setFloorLevel call; Integer.MIN_VALUE until that first call.
     */
    private int previousFloor = Integer.MIN_VALUE;
    /**
     * Lets onLocationStateChanged reload the map only once per route; onPause and the route resets
     * clear it.
     */
    private boolean indoorUpdatePending;

    private void applyMapPreferences()
    {
        // The heading threshold comes from the config, the zoom levels from a named private
        // preferences file. A value of -1 means not set and leaves the view's own value, while 0
        // is still applied.
        int feedback = AppConfig.getConfig().getHeadingDirectionThreshold();
        SharedPreferences prefs = mActivity.getSharedPreferences(getString(R.string.preferences_title_b), Context.MODE_PRIVATE);

        float defaultScale = prefs.getFloat("key_map_default_zoom_level", -1);
        float maxScale = prefs.getFloat("key_map_max_zoom_level", -1);
        DebugLog.verboseFormat(TAG, "Preferences: setting mapview -> headingDirectionThreshold:%d " +
                        "defaultZoom:%f maxZoom:%f",
                feedback, defaultScale, maxScale);
        // apply them only if they have been set
        if (feedback > -1)
        {
            mapView.setHeadingDirectionThreshold(feedback);
        }
        if (defaultScale > -1)
        {
            mapView.setDefaultScale(defaultScale);
        }
        if (maxScale > -1)
        {
            mapView.setMaxScale(maxScale);
        }
    }

    /**
     * Unbinds from the IndoorLocationService if bound.
     */
    public void unbindIndoorService()
    {
        if (indoorServiceBound)
        {
            mActivity.unbindService(indoorServiceConnection);
            indoorServiceBound = false;
        }
    }

    /**
     * Time of the last floor change made to follow the user.
     */
    private long lastFloorChangeTime;

    private float getSnapThreshold(String locationProvider, MapLocation location)
    {
        // Snap radius in map units: the floor plan's scale times a configured factor. A scale of
        // 10 with a factor of 1.5 gives 15.
        return (float) indoorService.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(location.floor))).getScale()
                * AppConfig.getConfig().getSnapThresholdFactor();
    }

    // if floor has changed then change map also
    @Override
    public void onLocationUpdate(MapLocation mapLocation, boolean isM02Map, String locationProvider)
    {
        DebugLog.debug("onLocationUpdate: ", " called!");

        // A GPS location on another floor while the GPS floor is shown is moved onto the GPS
        // floor, so outdoor positions do not switch the map. It is rebuilt with the same position,
        // status and radius.
        if (locationProvider.equals("gps"))
        {
            if (currentFloor != mapLocation.floor && currentFloor == AppConfig.getConfig().getGpsFloor())
            {
                mapLocation = new MapLocation(mapLocation.position, AppConfig.getConfig().getGpsFloor(),
                        mapLocation.locationStatus, mapLocation.proximityRadius, null);
            }
        }

        // Only real updates outside a navigation pause count as fresh. This runs before the
        // resumed check, so a hidden fragment still records them.
        if (!isM02Map && !navigationPaused)
        {
            lastLocationTime = System.currentTimeMillis();
        }

        // A fragment that is not resumed drops the update after recording its time.
        if (!isResumed() )
        {
            DebugLog.verbose(TAG
                    , " mapview is rotating or fragment is not visible, not propagating location update in fragment");
            return;
        }

        // The first real update after onServiceStarted hides the overlay and announces that a
        // location was found.
        if (!isM02Map && initializing)
        {
            if (loadingOverlay != null)
                loadingOverlay.setVisibility(View.GONE);
            initializing = false;
            Toast.makeText(mActivity, getString(R.string.location_found), Toast.LENGTH_SHORT).show();
        }

		DebugLog.debug(TAG, "onLocationUpdate");

        // if there is no service yet, start it and wait for the next update
        if (indoorService == null)
        {
            DebugLog.debug(TAG, "mIndoorLocationService is null");
            // This update itself is dropped; later ones arrive once the service is bound.
            IndoorLocationService.startIfNotRunning(mActivity);
            bindIndoorService(IndoorLocationService.createIntent(mActivity));
            return;
        }

        // don't allow null heading
        if (indoorService.getHeading() == null)
        {
            // Only the latest heading-less location is kept; onLocationStateChanged replays it once a
            // heading arrives.
            pendingLocation = mapLocation;
            // The wait starts at the first heading-less location and is not restarted. Before 10 s
            // have passed the update is dropped; after that, updates go ahead without a heading.
            if (firstLocationWaitStart <= 0)
            {
                firstLocationWaitStart = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - firstLocationWaitStart < MAX_DELAY)
            {
                Log.d(TAG, "first location arrived but still no heading, waiting for heading");
                return;
            }
        }

        // The first real location ends the waiting state, shows a toast only at the start of a
        // session, and hides the overlay.
        if (waitingFirstLocation & !isM02Map)
        {
            DebugLog.debug(TAG, "First location loaded");
            waitingFirstLocation = false;
            if (!MapActivity.sessionActive)
            {
                MessageToast.makeText(mActivity, R.string.locating_user, Toast.LENGTH_SHORT).show();
            }

            if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE)
            {
                hideLoadingOverlay();
            }
        }

        // For one venue key only, a popup is shown when the user is near its point on floor 1.
        if (AppConfig.getConfig().getVenueKey().contains("northbank"))
        {
            PoiSummary popup = getJunctionPopup(mapLocation);
            if (popup != null)
            {
                showPopupNotification(popup);
            }
        }

        DebugLog.debug(TAG,
            "mCurrentVisibleFloor: " + currentFloor + " , location.floor: " + mapLocation.floor);
        // Compared with the floor shown before this update.
        boolean floorChanged = currentFloor != mapLocation.floor;


        boolean floorChangerAnchorUsed = false;
        // keeps users on navigation from jumping floors between updates while changing floors
        if (isNavigationRunning())
        {
            // Any update during navigation ends a pause.
            navigationPaused = false;

            if (floorChangerAnchor != null && AppConfig.getConfig().isFloorAnchorEnabled())
            {
                DebugLog.debug(TAG, "mFloorChangerAnchor is not null");
                // While the user is not yet on the anchor's next level, a same-floor update is
                // replaced by the anchor position with CONFIRMED status. Either way the rest of
                // this method treats the update as anchored.
                if (mapLocation.floor != floorChangerAnchor.getNextLevel())
                {
                    // on the same floor, the user position is set to the anchor
                    if (!floorChanged)
                    {
                        DebugLog.debug(TAG, "same floor update, setting location to anchor location");
                        MapLocation l = new MapLocation(floorChangerAnchor.location, currentFloor,
                                LocationStatus.CONFIRMED, (float) indoorService.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(currentFloor)))
                                .getScale(), lastUserLocation == null ? mapLocation.axis : lastUserLocation.axis);
                        mapView.setLocation(l, false);
                        navigationManager.listener.onRouteUpdated();
                        mapLocation = l;
                    }
                    floorChangerAnchorUsed = true;
                }
                else
                {
                    // Reaching the next level releases the anchor, locates the user, hides the
                    // info card and logs the floor change.
                    DebugLog.debug(TAG, "setting anchor back to null");
                    floorChangerAnchor = null;
                    clearNavigationState();
                    locateUser(LocateTrigger.USER_TRIGGERED);
                    if (infoView.getVisibility() == View.VISIBLE)
                    {
                        infoView.setVisibility(View.GONE);
                    }
                    AppConfig.analytics.logEvent("FLOOR_CHANGED");
                }
            }

            if (floorChangerAnchor == null && AppConfig.getConfig().isRouteSnappingEnabled() && buildingInfo != null)
            {
                // snaps the location to the route when it is close enough to it
                float threshold = getSnapThreshold(locationProvider, mapLocation);

                // The two closest route points are taken. prev's neighbours in the floor's point
                // list form the two candidate segments, prev to next and prev to previous, and
                // either neighbour is null at an end of the list.
                NavigationPoint[] closestPoints = navigationManager.navigationPath.getClosestPoints(mapLocation);
                if (closestPoints != null && closestPoints.length > 1)
                {
                    NavigationPoint prev = closestPoints[0];
                    int closestPointIndex =
                        navigationManager.navigationPath.pointsOfFloors.get(mapLocation.floor).indexOf(prev);
                    NavigationPoint next = closestPointIndex + 1 < navigationManager.navigationPath
                            .pointsOfFloors.get(mapLocation.floor).size() ?
                            navigationManager.navigationPath.pointsOfFloors.get(mapLocation.floor).get(closestPointIndex + 1) : null;
                    NavigationPoint previous =
                        closestPointIndex > 0 ?
                                navigationManager.navigationPath.pointsOfFloors.get(mapLocation.floor).get(closestPointIndex - 1)
                            : null;

                    // Each segment gets a projection of the location; a null projection counts as
                    // infinitely far.
                    PointF point1 = navigationManager.navigationPath.getProjOnLine(prev, next, mapLocation.position);
                    float distance1 = point1 != null ? PointMath.distance(mapLocation.position, point1) : Float.MAX_VALUE;

                    PointF point2 = navigationManager.navigationPath.getProjOnLine(prev, previous, mapLocation.position);
                    float distance2 = point2 != null ? PointMath.distance(mapLocation.position, point2) : Float.MAX_VALUE;

                    DebugLog.debug(TAG, " snap min threshold is " + threshold +
                        " , distanceToLine1 is " + distance1 +
                        " , distanceToLine2 is " + distance2);

                    // The nearer segment wins if it lies within the threshold. The location moves
                    // onto it and keeps the last axis, and the segment's stored heading minus the
                    // plan bearing becomes the heading offset: a heading of 90 on a plan with
                    // bearing 30 gives 60.
                    if (distance1 < distance2
                            && distance1 < threshold)
                    {
                        mapLocation = new MapLocation(point1, mapLocation.floor, (float) (indoorService.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(mapLocation.floor))).getScale()), lastUserLocation == null ? mapLocation.axis : lastUserLocation.axis);
                        if (next != null && next.headingFromPrevious != 0.0)
                        {
                            headingOffset = next.headingFromPrevious - indoorService.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(mapLocation.floor))).getBearing();
                            hasHeadingOffset = true;
                        }
                    }
                    else
                    if (distance2 < distance1
                            && distance2 < threshold)
                    {
                        mapLocation = new MapLocation(point2, mapLocation.floor,
                         (float)(indoorService.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(mapLocation.floor))).getScale()),
                         lastUserLocation == null ? mapLocation.axis : lastUserLocation.axis);

                        if (prev != null && prev.headingFromPrevious != 0.0)
                        {
                            headingOffset = prev.headingFromPrevious - indoorService.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(mapLocation.floor))).getBearing();
                            hasHeadingOffset = true;
                        }
                    }

                    // deviationDistance becomes 0 when snapped. When neither projection exists it
                    // becomes the distance in meters from the location to prev. Otherwise it is
                    // the nearer map distance divided by the floor scale: 30 units at scale 10
                    // gives 3.
                    if (Math.min(distance1, distance2) < threshold)
                    {
                        this.deviationDistance = 0;
                    }
                    else
                    if (distance1 == Float.MAX_VALUE && distance2 == Float.MAX_VALUE)
                    {
                        FloorId floorNumberLocation = new FloorId(String.valueOf(mapLocation.floor));
                        GeoPoint s1 = buildingInfo
                            .getFloorPlan(floorNumberLocation).toGeoPoint(new Coordinate(Float.valueOf(mapLocation.position.x).doubleValue(),
                                Float.valueOf(mapLocation.position.y).doubleValue())
                                    , floorNumberLocation);

                        if (prev != null)
                        {
                            FloorId floorNumberPrevious = new FloorId(String.valueOf(prev.level));
                            GeoPoint s2 =
                                buildingInfo.getFloorPlan(floorNumberPrevious).toGeoPoint
                                    (new Coordinate(Float.valueOf(prev.location.x).doubleValue()
                                    , Float.valueOf(prev.location.y).doubleValue()), floorNumberPrevious);

                            deviationDistance = distanceBetween(s1, s2);
                        }
                    }
                    else
                    {
                        deviationDistance = Math.min(distance1, distance2) / indoorService.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(mapLocation.floor))).getScale();
                    }
                }
                else
                {
                    // Fewer than two closest points leave the deviation unknown, at -1.
                    deviationDistance = -1.0;
                }
            }
        }

        // A session starts at the first handled update: the map jumps to the user's floor and
        // position, and the static sessionActive flag keeps later updates out of this path.
        if (!MapActivity.sessionActive)
        {
            Log.d(TAG, "Initial locate user action is triggered now.");

            if (loadingOverlay == null)
            {
                loadingOverlay = mActivity.findViewById(R.id.loading_overlay);
            }

            if (loadingOverlay.getVisibility() == View.VISIBLE)
            {
                hideLoadingOverlay();
            }

            currentFloor = mapLocation.floor;
            refreshOnUi();
            updateMapView(true, false);

            if (!floorChangerAnchorUsed)
                mapView.setLocation(mapLocation, floorChanged);
            MapActivity.sessionActive = true;
            mapView.forceScrollToPosition(IndoorMapView.ZoomType.DEFAULT_ZOOM);
        }
        else
        {
            // By Java precedence this reads (not visible and not auto scrolling) or anchored. The
            // map then stops following the user's floor, and only an anchored update with auto
            // scroll on reloads the shown floor.
            if (!mapView.isLocationVisible() && !mapView.isAutoScroll() || floorChangerAnchorUsed)
            {
                autoFloorChange = false;
                if (floorChanged && mapView.isAutoScroll())
                {
                    updateMapView(true, true);
                }
            }
            else
            {
                autoFloorChange = true;
                // Otherwise a floor change follows the user, unless show-on-map mode is holding
                // the view.
                if (floorChanged && !mapView.isShowOnMapActive())
                {
                    DebugLog.debug(TAG, "different floor updated, updating assets");

                    // currentFloor is assigned before setFloorLevel, so setFloorLevel sees no
                    // change: it records the new floor as previousFloor, sets autoFloorChange and
                    // hides the locate button.
                    int oldFloor = currentFloor;
                    currentFloor = mapLocation.floor;
                    setFloorLevel(currentFloor);
                    lastFloorChangeTime = System.currentTimeMillis();

                    // if the update failed, restore the current level
                    if (updateMapView(true, true))
                    {
                        // On success the route of the new floor is drawn.
                        if (isNavigationRunning())
                        {
                            updateNavigationPath();
                        }
                    }
                    else
                    {
                        currentFloor = oldFloor;
                    }
                }
            }

            // An anchored update stops here: the map already shows the anchor, so neither the
            // posted location nor navigation progress changes.
            if (floorChangerAnchorUsed)
            {
                lastUserLocation = mapLocation;
                return;
            }

            postLocationUpdate(mapLocation, floorChanged);
        }

        lastUserLocation = mapLocation;
        // A provider switch is announced, the default scale restored, and the map re-centred if
        // the user is on screen.
        if (lastLocationProvider != null && !lastLocationProvider.equals(locationProvider))
        {
            MessageToast.showProviderChange(mActivity, locationProvider);
            // restore recommended default scale
            mapView.setDefaultScale
                    (ScreenUtils.getLocationRatio(getActivity().getApplicationContext()));
            if (mapView.isLocationVisible())
             {
                 locateUser(LocateTrigger.APP_TRIGGERED);
             }

            DebugLog.debugFormat("tst", "restoring scale to %f", mapView.getDefaultScale()) ;
        }

        lastLocationProvider = locationProvider;

        // if we're currently navigating, update the UI info as well.
        long timeFromLastUpdate = 1 * SECOND;
        // Progress is computed at most once per second, tracked by lastNavUpdate.
        if (navigationManager.routeLoaded && System.currentTimeMillis() - lastNavUpdate > timeFromLastUpdate)
        {
            lastNavUpdate = System.currentTimeMillis();
            navigationManager.onNewLocation(mapLocation);
        }

        // message user if we have low location quality
        if (AppConfig.debug && indoorService.getUpdateIntervalMs() == 4)
        {
            // Debug-only toasts for an unconfirmed status and a set axis, active only while the
            // service's update interval reads 4.
            if (mapLocation.locationStatus != LocationStatus.CONFIRMED)
            {
                MessageToast.makeText(mActivity, "Location " + mapLocation.locationStatus.toString(),
                    Toast.LENGTH_SHORT).show();
            }

            if (mapLocation.axis != Axis.NONE)
            {
                MessageToast.makeText(mActivity, "Axis " + mapLocation.axis.toString(),
                    Toast.LENGTH_SHORT).show();
            }
        }

        // A destination waiting for a location is retried on every update until startNavigation
        // gets past its checks and resetNavigationState clears it; the ticker restarts from zero
        // each time.
        if (pendingDestination != null)
        {
            DebugLog.debug(TAG, "Loading destination that waited for location: " + pendingDestination.toString());
            startNavigation(pendingDestination, null, false);
            navigationTicker.reset();
        }
    }

    @Override
    public void onLocationStateChanged(Heading heading, NavigationController.HeadingSource state)
    {
        // Same visibility check as onLocationUpdate; a hidden fragment ignores heading changes.
        if (!isResumed())
        {
            DebugLog.verbose(TAG,
                    " mapview is rotating or fragment is not visible, not propagating location update in fragment");
            return;
        }
        // A location held back for lack of a heading is replayed first, with the controller's
        // current source name as its provider.
        MapLocation location = pendingLocation;
        if (location != null)
        {
            onLocationUpdate(location, false, AppConfig.getNavigationController().getLocationSource());
            pendingLocation = null;
        }
        // During navigation the map is reloaded once; indoorUpdatePending blocks further reloads
        // until a pause or a route reset.
        if (isNavigationRunning() && !indoorUpdatePending)
        {
            updateMapView(true, false);
            indoorUpdatePending = true;
        }
        // The heading goes to the map with any snapping offset, but only once the service has a
        // position.
        if (indoorService != null && indoorService.getMapPosition() != null)
        {
            int userFloor = indoorService.getMapPosition().floor;
            mapView.updateHeading(heading.heading, headingOffset, hasHeadingOffset);
        }
    }

    /**
     * Set in onPause while a route runs and cleared by refreshIndoorState and by updates during
     * navigation; while set, location times are not recorded.
     */
    private boolean navigationPaused;

    /**
     * Moves the map to the user's position, or to the route start while no position is known.
     */
    public void locateUser(final LocateTrigger trigger)
    {
        DebugLog.debug(TAG, "locateUser " + trigger.toString());

        // With a known position on another floor, that floor is loaded and the scroll is left to
        // onLoadFinish through locateOnNextLoad.
        if (indoorService != null && indoorService.getMapPosition() != null)
        {
            int userFloor = indoorService.getMapPosition().floor;
            if (currentFloor != userFloor)
            {
                currentFloor = userFloor;
                updateMapView(false, false);
                locateOnNextLoad = true;
                updateNavigationPath();
            }
        }
        else
        if (waitingFirstLocation)
        {
            // Without a position but with a route, the route's source floor stands in for the
            // user; with neither, the no-location overlay and the timed messages appear.
            if (navigationManager != null && navigationManager.navigationPath != null)
            {
                int sourceLevel = navigationManager.navigationPath.source.level;
                if (currentFloor != sourceLevel)
                {
                    currentFloor = sourceLevel;
                    updateMapView(false, false);
                    locateOnNextLoad = true;
                    updateNavigationPath();
                }
            }
            else
            {
                showNoLocationMessage();
                scheduleMessages(MESSEGE_TIME_OUT);
            }
        }

        // Without a pending floor load the map moves now: to the user once a location has arrived,
        // otherwise to the route source at the default zoom.
        if (!locateOnNextLoad)
        {
            if (!waitingFirstLocation)
            {
                mapView.forceScrollToPosition(IndoorMapView.ZoomType.DEFAULT_ZOOM);
            }
            else if (navigationManager != null && navigationManager.navigationPath != null)
            {
                mapView.animateToLocation(navigationManager.navigationPath.source.location,
                    AppConfig.getConfig().getDefaultZoom(), AppConfig.getConfig().getCameraAnimationDuration());
            }
        }

        // The marker is updated, the locate button hidden and show-on-map mode ended.
        updateUserLocationMarker();
        setLocateButtonVisible(false);
        mapView.setIsShowOnMapActive(false);

        // Following is turned off only for user taps, which are also logged.
        if (trigger == LocateTrigger.USER_TRIGGERED)
        {
            mFollowUser = false;
            AppConfig.analytics.logEvent("LOCATE");
        }

        if (overlayController != null)
        {
            overlayController.refresh();
        }
    }

    /**
     * Shows the user location marker only when the user is on the shown floor.
     */
    private void updateUserLocationMarker()
    {
        DebugLog.debug(TAG, "updateUserLocationMarker");
        if (indoorService == null || indoorService.getMapPosition() == null)
        {
            return;
        }

        boolean userIsNotOnMapLevel =
            indoorService.getMapPosition().floor != currentFloor;

        // The marker shows only when the user's floor is the shown floor; while currentFloor still
        // holds its starting 99 the view is left unchanged.
        if (currentFloor != 99)
        {
            mapView.setShowLocation(!userIsNotOnMapLevel);
        }
    }

    /**
     * Time of the last update passed to NavigationManager.onNewLocation.
     */
    private long lastNavUpdate;


    /**
     * Draws the navigation route of the shown floor.
     */
    private void updateNavigationPath()
    {
        DebugLog.verbose(TAG, "updateNavigation for level: " + currentFloor);

        // Passes the shown floor's route layer, whether the destination lies on this floor, and
        // the destination. With no route loaded the view gets null, false and null.
        mapView.setRoute(navigationManager.navigationPath != null ?
            navigationManager.navigationPath.getNavigationPathLayer(currentFloor) : null,
            navigationManager.navigationPath != null &&
                currentFloor == (navigationManager.navigationPath.destination.level),
            navigationManager.navigationPath != null ?
            (navigationManager.navigationPath.destination != null ?
            navigationManager.navigationPath.destination: null) : null,
            MapFragment::ignoreFloor);

    }

    private static void ignoreFloor(int level)
    {
    }

    public void scheduleMessages(long timeout)
    {
        // The no-argument Handler uses the looper of the thread that creates it.
        if (handler == null)
        {
            handler = new Handler();
        }
        if (pendingMessages == null)
        {
            pendingMessages = new ArrayDeque<>();
        }
        // Earlier messages are cancelled first, so only one series runs at a time.
        drainMessages();
        // Three messages at a sixth, a third and all of the timeout: for 60000 ms they fire at
        // 10000, 20000 and 60000 ms, and the last one ends the wait.
        pendingMessages.add(new MessageRunnable(getString(R.string.loading_screen_still_searching), timeout / 6L));
        pendingMessages.add(new MessageRunnable(getString(R.string.loading_screen_taking_longer), timeout / 3L));
        pendingMessages.add(new MessageRunnable(getString(R.string.loading_screen_timeout), timeout));
        for (Runnable runnable : pendingMessages)
        {
            handler.postDelayed(runnable, ((MessageRunnable) runnable).getDuration());
        }
    }

    /** Takes the queued loading messages off the handler and empties the queue. */
    private void drainMessages()
    {
        // Needs both handler and pendingMessages to exist; its callers create or check them first.
        while (!pendingMessages.isEmpty())
        {
            Runnable remove = pendingMessages.remove();
            handler.removeCallbacks(remove);
        }
    }

    /**
     * Hides the loading overlay, the hint and the spinner at once, without fading.
     */
    private void hideOverlays()
    {
        if (loadingOverlay != null)
        {
            loadingOverlay.setVisibility(View.GONE);
        }

        if (mapHintView != null)
        {
            mapHintView.setVisibility(View.GONE);
        }

        if (progressView != null)
        {
            progressView.setVisibility(View.GONE);
        }
    }

    private void clearNavigationState()
    {
    }

    private void enableWifi()
    {
        // Uses the application context for the Wi-Fi service and marks Wi-Fi as managed by the
        // activity.
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context
            .WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        mActivity.wifiManaged = true;
    }

    /**
     * A Runnable that updates the loading overlay message after a delay.
     */
    private class MessageRunnable implements Runnable
    {
        final String message;

        final long duration;


        public MessageRunnable(String message, long duration)
        {
            this.message = message;
            this.duration = duration;
        }

        public long getDuration()
        {
            return duration;
        }

        @Override
        public void run()
        {
            // Does nothing once the overlay is no longer visible, for example after the first
            // location has hidden it.
            if (loadingOverlay.getVisibility() != View.VISIBLE)
            {
                return;
            }

            // Only the message whose delay equals MESSEGE_TIME_OUT ends the wait: it hides the
            // overlay and shows a toast if the activity is still alive. Earlier messages replace
            // the overlay text and redraw it.
            if (duration == MESSEGE_TIME_OUT)
            {
                hideLoadingOverlay();
                if (mActivity != null && !mActivity.isFinishing())
                {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                ((TextView) loadingOverlay.findViewById(R.id.loading_text)).setText(message);
                loadingOverlay.invalidate();
            }
        }
    }

    /**
     * Runs one navigation session. It starts loader 1001, receives the NavigationPath and, for
     * each throttled location update, decides between arrival, deviation and progress and reports
     * to the listener. Its config values are read once, when onCreate builds it. It shares
     * deviationDistance, pendingDestination, floorChangerAnchor and indoorUpdatePending with the
     * fragment.
     */
    public class NavigationManager implements LoaderManager.LoaderCallbacks<NavigationPath>,
                                              NavModeDialog.NavModeListener
    {
        /**
         * The number of location updates between deviation checks.
         */
        private final int MAX_SKIPPED_UPDATES = AppConfig.getConfig().getMaxSkippedUpdates();

        /**
         * Compared with a location's distanceToPath in onNewLocation; above it, progress is
         * reported as 5 and instructions may be hidden.
         */
        private final float SPEED_THRESHOLD = AppConfig.getConfig().getSpeedThreshold();

        /**
         * Bundle keys for the loader arguments; each path that starts loader 1001 fills the same
         * four entries.
         */
        private static final String NAVIGATION_DESTINATION =
                "extra_point_of_interest_destination";
        private static final String NAVIGATION_SOURCE = "extra_point_of_interest_source";
        private static final String INCLUDE_SEARCH_SOURCE = "extra_is_source_from_search";

        private final String LOG_TAG = NavigationManager.class.getSimpleName();

        /**
         * Preferred-source mode: resetNavigationState takes it from the shared preference, and the
         * loader arguments can replace it.
         */
        private boolean usePreferredSource;

        /**
         * Counts location updates between deviation checks.
         */
        private int instructionIndex;

        /**
         * The minimal distance from the route path which should be considered deviation.
         */
        final long deviationDistanceMeters =
                AppConfig.getConfig().getDeviationDistance();
        /**
         * The amount of time a deviation must last before it is reported.
         */
        final long deviationTimeMs =
                AppConfig.getConfig().getDeviationTime();

        /**
         * The closest navigation point of the last handled location.
         */
        private NavigationPoint anchorPoint;

        /**
         * The navigation listener for the indoor fragment to process.
         */
        NavigationListener listener = null;

        /**
         * True while no navigation is running.
         */
        boolean stopped = true;

        /**
         * True if we've finished loading navigation details for current destination.
         */
        boolean routeLoaded = false;

        /**
         * True if we're currently asynchronously loading navigation data, false otherwise.
         */
        boolean loading = false;

        /**
         * The current navigation percentage completed.
         */
        int progress = 0;

        /**
         * The currently navigated destination, and the current source.
         */
        PointOfInterest destinationPoi = null;
        /**
         * Replaced only when the source comes from search; otherwise it keeps its earlier value.
         */
        PointOfInterest sourcePoi = null;

        /**
         * The current navigation path.
         */
        NavigationPath navigationPath = null;
        /**
         * Whether navigation has been paused.
         */
        private boolean paused = false;

        /**
         * The time we started tracking when the user is close to arriving at his destination.
         */
        private CountdownTimer vicinityTimer = null;

        /**
         * The time we started tracking deviation states.
         */
        private CountdownTimer deviationTimer = null;

        /**
         * The last time a deviation has been reported.
         */
        private long lastDeviationTime = 0;

        /**
         * The amount of milliseconds which must pass before another deviation will be reported.
         */
        private final long DEVIATION_COOLDOWN_MS = AppConfig.getConfig().getDeviationCooldown();

        /**
         * The time the navigation state was last reset.
         */
        public long resetTime;

        /**
         * Determines whether the user's location is off the route for long enough to count as
         * deviation.
         *
         * @param location      the user's current location.
         * @param lastPoint     the closest navigation point.
         * @param nextPoint the second closest navigation point.
         * @return true if the user is deviated, false otherwise.
         */
        private boolean isDeviated(MapLocation location, NavigationPoint lastPoint,
                                   NavigationPoint nextPoint)
        {
            // A paused navigation never counts as deviated.
            if (isPaused())
            {
                return false;
            }

            // The distance to the closest point is cached on the location by getDistanceToPoint.
            float distance = getDistanceToPoint(location, lastPoint);

            // When snapping left the deviation unknown (-1), it is taken from the point distance,
            // or from the distance to the segment between the two closest points. This writes the
            // fragment's shared field.
            if (deviationDistance == -1)
            {
                if (nextPoint == null)
                {
                    deviationDistance = distance;
                }
                else
                {
                deviationDistance = getDistanceBetweenPoints(location, lastPoint, nextPoint);
                }
            }

            DebugLog.verboseFormat(LOG_TAG, "checking deviation distance is %s", deviationDistance);

            // At or beyond the configured distance, the deviation timer starts once, and deviation
            // counts only after deviationTimeMs has elapsed across later updates. With 5000 ms, a
            // user 3 s off the route is not reported; the first update after 5 s is.
            if (deviationDistance >= deviationDistanceMeters || (deviationDistance == -1
                    && distance >= deviationDistanceMeters))
            {
                // give full time to tracker if we were not on deviation path before
                if (deviationTimer == null)
                {
                    DebugLog.debug(LOG_TAG, "Starts deviation time tracker.");
                    deviationTimer = new CountdownTimer(deviationTimeMs);
                    deviationTimer.start();
                }

                if (deviationTimer.hasElapsed())
                {
                    return true;
                }
            }
            else
            {
                // the location is back on the path, so the timer is reset
                if (deviationTimer != null)
                {
                    deviationTimer = null;
                }
            }

            String msg = vicinityTimer != null ? "Waits to deviation navigation time tracker." :
                "Location is not within the deviation distance.";
            DebugLog.debug(LOG_TAG, msg);

            return false;
        }

        /**
         * Determines whether the user's location has stayed in the vicinity of the destination.
         *
         * @param currentLocation the user's current location.
         * @param lastPoint   the closest navigation point.
         * @return true if the user is in the destination's vicinity, false otherwise.
         */
        private boolean isArrived(MapLocation currentLocation, NavigationPoint lastPoint)
        {
            // we can't be in the destination's vicinity if we're not on its floor
            if (Math.abs(currentLocation.floor - navigationPath.destination.level) > 0)
            {
                // Leaving the destination floor resets the vicinity timer.
                if (vicinityTimer != null)
                {
                    vicinityTimer = null;

                    if (indoorService.getUpdateIntervalMs() == 3 && AppConfig.debug)
                    {
                        MessageToast.makeText(mActivity, "reset tracker end nav(floor issue), location is: " + currentLocation.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                return false;
            }

            float distance = getDistanceToPoint(currentLocation, lastPoint);

            // Within 5 of the closest point, the remaining route length decides. At or below the
            // arrival distance, a 3000 ms timer starts, and arrival is reported once it has
            // elapsed. A total of 120 with 117 covered leaves 3, so an arrival distance of 4
            // starts the timer.
            if (distance < 5)
            {
                double remaining = navigationPath.totalDistance - lastPoint.distanceCovered;
                DebugLog.debugFormat(LOG_TAG, "Current location's distance from destination: %f " +
                    "meters", remaining);
                if (remaining <= AppConfig.getConfig().getArrivalDistance())
                {
                    if (vicinityTimer == null)
                    {
                        DebugLog.debug(LOG_TAG, "Starts destination's vicinity time tracker.");
                        if (indoorService.getUpdateIntervalMs() == 3 && AppConfig.debug)
                        {
                            MessageToast.makeText(mActivity, "start tracker end nav, location is: " + currentLocation.toString(), Toast
                                    .LENGTH_SHORT).show();
                        }

                        vicinityTimer = new CountdownTimer(3000);
                        vicinityTimer.start();
                    }

                    if (vicinityTimer.hasElapsed())
                    {
                        return true;
                    }
                }
                else
                {
                    if (vicinityTimer != null)
                    {
                        vicinityTimer = null;
                        if (indoorService.getUpdateIntervalMs() == 3 && AppConfig.debug)
                        {
                            MessageToast.makeText(mActivity, "reset tracker end nav(distance issue), location is: " + currentLocation.toString(), Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                }

                String msg = vicinityTimer != null ? "Waits to destination's vicinity time tracker." :
                    "Location is not within the destination's vicinity.";
                DebugLog.debug(LOG_TAG, msg);
            }

            return false;
        }

        private float getDistanceToPoint(MapLocation currentLocation, NavigationPoint lastPoint)
        {
            // A positive distanceToPath already on the location serves as a cache. Otherwise the
            // map distance to the point, divided by the floor scale, is stored there. With no
            // point the result is Float.MAX_VALUE and nothing is cached.
            if (currentLocation.distanceToPath > 0)
                return currentLocation.distanceToPath;

            if (lastPoint == null)
            {
                return Float.MAX_VALUE;
            }

            FloorPlan levelInfo = indoorService.getFloorInfo(currentLocation.floor);
            currentLocation.distanceToPath = (float) (NavigationPath.getDistance(currentLocation, lastPoint) / levelInfo.getScale());

            return currentLocation.distanceToPath;
        }

        private float getDistanceBetweenPoints(MapLocation currentLocation, NavigationPoint lastPoint,
                                               NavigationPoint nextPoint)
        {
            // Distance from the location to the segment between the two points, scaled like
            // getDistanceToPoint but not cached.
            FloorPlan levelInfo = indoorService.getFloorInfo(currentLocation.floor);
            return (float) (NavigationPath.getDistance(currentLocation, lastPoint, nextPoint) / levelInfo.getScale());
        }

        private int getProgressPercent(NavigationPoint anchorPoint)
        {
            DebugLog.verboseFormat(LOG_TAG, "distanceCovered:%f totalDistance:%f", anchorPoint
                .distanceCovered, navigationPath.totalDistance);
            // Share of the total route covered at the anchor point, truncated to an int: 45 of 180
            // gives 25.
            return (int) ((anchorPoint.distanceCovered / navigationPath.totalDistance) * 100);
        }

        /**
         * Resets all route state, such as the timer trackers.
         */
        private void resetRoute()
        {
            // Clears the per-route trackers and the anchor but keeps the path, destination and
            // progress; onLoadFinished calls it before installing new data.
            indoorUpdatePending = false;

            setPaused(false);

            // clear navigation and deviation trackers
            if (vicinityTimer != null)
            {
                vicinityTimer = null;
            }

            if (deviationTimer != null)
            {
                deviationTimer = null;
            }

            // hide layout if was being shown
            if (infoView != null && infoView.getVisibility() == View.VISIBLE)
            {
                infoView.setVisibility(View.GONE);
            }

            floorChangerAnchor = null;

            clearNavigationState();
        }

        /**
         * Resets the state for the NavigationManager - such as progress and the trackers for the
         * user's deviation.
         */
        private void resetNavigationState()
        {
            // Full reset for a new session: the pending destination, route, progress and overlays
            // all go.
            pendingDestination = null;
            routeLoaded = false;
            progress = 0;
            hideOverlays();

            // keep track of reset time
            resetTime = System.currentTimeMillis();

            // routeLoaded was just set to false on this same manager, so this check is false and
            // the destination is always cleared.
            if (!isNavigationRunning())
            {
                destinationPoi = null;
            }

            navigationPath = null;

            indoorUpdatePending = false;
            setPaused(false);

            // clear navigation and deviation trackers
            if (vicinityTimer != null)
            {
                vicinityTimer = null;
            }

            if (deviationTimer != null)
            {
                deviationTimer = null;
            }

            // hide layout if was being shown
            if (infoView != null && infoView.getVisibility() == View.VISIBLE)
            {
                infoView.setVisibility(View.GONE);
            }

            floorChangerAnchor = null;

            clearNavigationState();

            // usePreferredSource goes back to the preference: preferred when the preference is
            // unset or holds the preferred value.
            String source = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext())
                    .getString(getString(R.string.navigation_source_preference_key), null);

            usePreferredSource = source == null || source.equals(getString(R.string
                    .navigation_source_preference_value_preferred));
        }

        @Override
        public void onNavModeChanged(boolean usePreferredSource, PointOfInterest destination,
                                     PointOfInterest source, boolean isSourceFromSearch)
        {
            // Called by the mode dialog with the chosen mode, and builds the same loader arguments
            // as startNavigation. The old loader is destroyed first, because initLoader would
            // otherwise reuse it and ignore the new arguments.
            Bundle args = new Bundle();
            args.putParcelable(NAVIGATION_DESTINATION, destination);
            args.putParcelable(NAVIGATION_SOURCE, source);
            args.putBoolean(INCLUDE_SEARCH_SOURCE, isSourceFromSearch);
            args.putBoolean(getString(R.string.is_navigation_source_preferred), usePreferredSource);

            if (LoaderManager.getInstance(mActivity).getLoader(1001) != null)
            {
                LoaderManager.getInstance(mActivity).destroyLoader(1001);
            }

            LoaderManager.getInstance(mActivity).initLoader(1001, args, this);
        }

        /**
         * Creates a new NavigationPathLoader for the requested route.
         *
         * @param id      the loader ID.
         * @param data the arguments passed to it, defining the navigation details.
         * @return a new NavigationPathLoader instance, or null if the indoor service is not bound.
         */
        @Override
        public Loader<NavigationPath> onCreateLoader(int id, Bundle data)
        {
            DebugLog.verbose(LOG_TAG, "onCreateLoader");

            PointOfInterest destination = data.getParcelable(NAVIGATION_DESTINATION);
            // The destination is recorded here, and restartNavigation reuses it.
            destinationPoi = destination;

            boolean isSourceFromSearch = data.getBoolean(INCLUDE_SEARCH_SOURCE);
            if (isSourceFromSearch)
            {
                sourcePoi = data.getParcelable(NAVIGATION_SOURCE);
            }

            usePreferredSource = data.getBoolean(
                    getString(R.string.is_navigation_source_preferred), usePreferredSource);

            // The source is the searched POI when one is given; otherwise it is the controller's
            // last geo location, which startNavigation checks for unless the source came from
            // search.
            GeoLocation src = isSourceFromSearch && sourcePoi != null ?
                    new GeoLocation(sourcePoi.longitude, sourcePoi.latitude,
                            sourcePoi.level, 0d) : AppConfig.getNavigationController().getLastGeoLocation();
            GeoLocation dst = new GeoLocation(destination.longitude, destination.latitude,
                    destination.level, 0d);


            AppConfig.analytics.logDetail("START_NAVIGATION", src.longitude + "," + src.latitude + "::"
                                + src.level + " - " + destination.getName());

            if (mapHintView != null)
            {
                mapHintView.setVisibility(View.GONE);
            }

            // An overlay that is already up keeps its text and only the spinner is hidden;
            // otherwise the initial loading overlay is shown.
            if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE)
            {
                if (progressView != null)
                {
                    progressView.setVisibility(View.GONE);

                }
            }
            else
            {
                showLoading(getString(R.string.loading_screen_initial_description));
            }

            if (indoorService != null)
            {
                // With remote routing the loader also receives the device language.
                if (!AppConfig.getConfig().isRemoteRoutingEnabled())

                {
                    return new NavigationPathLoader(mActivity.getApplicationContext(), indoorService.getBuildingInfo(),
                            src, dst, usePreferredSource);
                }

                else
                    return new NavigationPathLoader(mActivity.getApplicationContext(), indoorService.getBuildingInfo(),
                            src, dst, usePreferredSource, NetworkUtils.getLanguage());
            }
            else
            {
                // Without a binder the service is started and bound, and no loader is created.
                DebugLog.debug(TAG, "mIndoorLocationService is null");
                IndoorLocationService.startIfNotRunning(mActivity);
                bindIndoorService(IndoorLocationService.createIntent(mActivity));

                return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<NavigationPath> loader)
        {
            DebugLog.verbose(LOG_TAG, "onLoaderReset");
            // Only clears the loading flag; the route data stays.
            loading = false;
        }

        /**
         * Handles the loaded NavigationPath, which is null if the route could not be loaded.
         *
         * @param loader the loader that finished.
         * @param data the loaded navigation path.
         */
        @Override
        public void onLoadFinished(Loader<NavigationPath> loader, NavigationPath data)
        {
            FirebaseCrashlytics.getInstance().log("onLoadFinished");
            Log.d(LOG_TAG, "onLoadFinished");

            // Overlays are hidden before the checks, so they go even when the result is ignored.
            hideOverlays();

            // Results that arrive after stopNavigation set stopped, or after the activity started
            // finishing, are ignored.
            if (mActivity.isFinishing() || loader == null || stopped)
            {
                return;
            }

            loading = false;
            Log.d(LOG_TAG, "onLoadFinished 2");
            if (data != null)
            {
                Log.d(LOG_TAG, "onLoadFinished data");
                setLocateButtonVisible(false);

                // clear any previous data
                resetRoute();

                // update our navigation info and render the route on the map
                navigationPath = data;
                routeLoaded = true;
                // The route is drawn for the shown floor, and the map then moves to the user if
                // they are off screen.
                updateNavigationPath();

                if (!mapView.isLocationVisible())
                {
                    locateUser(LocateTrigger.APP_TRIGGERED);
                }

                // With a listener, narration sounds for all floors are prepared and the sound
                // player is reset.
                if (listener != null)
                {
                    listener.onRouteLoaded(data.totalDistance, data.floorDifference,
                        data.isSameSide, data);
                    mapView.setDefaultScale(mapView.getDefaultScale());

                    NarrationManager.getInstance().prepareSounds(navigationPath.pointsOfFloors,
                            mActivity);
                    NavigationSoundPlayer.getInstance(mActivity).reset();

                }

                // With startNavigationOnLoad, the route source is shown and stored for
                // onLoadFinish to locate.
                if (startNavigationOnLoad)
                {
                    PointF p = navigationManager.navigationPath.source.location;
                    if (p != null)
                    {
                        navigateToPoint(navigationPath.source, true);
                        pendingPoint = p;
                    }
                }

            }
            else
            {
                Log.d(LOG_TAG, "onLoadFinished 2 - data = null");
                // A failed load resets the navigation UI unless a recalculation was requested; in
                // that case only the request flag is cleared.
                if (!mActivity.recalculateRequested)
                    mActivity.resetNavigationUi();
                else
                    mActivity.recalculateRequested = false;

                MessageToast.makeText(mActivity,
                    mActivity.getResources().getString(R.string.route_failed), Toast.LENGTH_SHORT)
                    .show();

                Log.d(LOG_TAG, "onLoadFinished 2 tmp 1: " + lastLocationTime);
                Log.d(LOG_TAG, "onLoadFinished 2 tmp 2: " + indoorService.getTimeoutMs());
                // no location arrived within the service timeout
                if (System.currentTimeMillis() - lastLocationTime > indoorService.getTimeoutMs())
                {
                    Log.d(LOG_TAG, "onLoadFinished - data was not cleaned yet but no location should be available");
                    Log.d(LOG_TAG, "onLoadFinished - fail 1");
                    // Error 3 when the last location is older than the service timeout, otherwise
                    // error 4.
                    if (listener != null)
                        listener.onRouteError(3);
                }
                else if (listener != null)
                {
                    Log.d(LOG_TAG, "onLoadFinished - fail 2");
                    listener.onRouteError(4);
                }
            }
        }

        /**
         * Starts loading the navigation path for the given destination and source.
         *
         * @param destination the navigation destination.
         * @param source      the navigation source (can be null if from indoor)
         * @param isSourceFromSearch whether the source was picked in the search
         */
        public void startNavigation(final PointOfInterest destination,
                                    final @Nullable PointOfInterest source, boolean isSourceFromSearch)
        {
            DebugLog.debugFormat(LOG_TAG, "Starting navigation:%s", destination.toString());

            boolean startFromHere = false;

            // A request whose source is not from search needs indoor readiness. Without it, error
            // 3 is reported; a destination equal to the last geo location reports
            // Integer.MIN_VALUE. Both cases keep the destination pending.
            if(!isSourceFromSearch)
            {
                if (!isIndoorReady())
                {
                    if (listener != null)
                    {
                        listener.onRouteError(3);
                    }
                    startFromHere = true;
                }
                else
                if (!AppConfig.getNavigationController().getLastGeoLocation().equals(new GeoLocation(destination.longitude, destination.latitude,
                        destination.level, 0d)))
                {
                    startFromHere = false;
                }
                else
                {
                    if (listener != null)
                    {
                        listener.onRouteError(Integer.MIN_VALUE);
                    }
                    startFromHere = true;
                }
            }

            // the destination waits until a location is available
            if (startFromHere)
            {
                MapFragment.this.pendingDestination = destination;
                return;
            }

            // From here the request goes ahead: the listener is told, the flags are set, and a new
            // session resets its state first.
            if (listener != null)
            {
                listener.onRouteRequest();
            }

            stopped = false;
            loading = true;

            // if new navigation session, reset the state
            if (!isNavigationRunning())
            {
                resetNavigationState();
            }

            // With selectable navigation modes, new sessions go through startLoader, which may ask
            // the user; otherwise the loader restarts with the current preference.
            if (AppConfig.getConfig().isNavigationModeSelectable() && !isNavigationRunning())
            {
                startLoader(destination, source, isSourceFromSearch);
            }
            else
            {
                Bundle args = new Bundle();
                args.putParcelable(NAVIGATION_DESTINATION, destination);
                args.putParcelable(NAVIGATION_SOURCE, source);
                args.putBoolean(INCLUDE_SEARCH_SOURCE, isSourceFromSearch);
                args.putBoolean(getString(R.string.is_navigation_source_preferred), usePreferredSource);

                if (LoaderManager.getInstance(mActivity).getLoader(1001) != null)
                {
                    LoaderManager.getInstance(mActivity).destroyLoader(1001);
                }

                LoaderManager.getInstance(mActivity).initLoader(1001, args, this);
            }
        }

        private void startLoader(final PointOfInterest destination, final @Nullable
                PointOfInterest source, boolean isSourceFromSearch)
        {
            // Nothing happens while a mode dialog is already showing.
            if (getChildFragmentManager().findFragmentByTag
                    (NavModeDialog.TAG) == null)
            {
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                String source2 = preferences.getString(getString(R.string.navigation_source_preference_key),
                        null);
                // A stored mode skips the dialog. No mode, or the empty-mode preference value,
                // shows the non-cancellable dialog, which answers through onNavModeChanged.
                boolean modeIsEmpty = source2 == null || source2.equals(getString(R.string
                        .navigation_source_preference_empty));
                if (modeIsEmpty)
                {
                    DialogFragment dialog = NavModeDialog.newInstance(
                            this, destination,
                            source, isSourceFromSearch);
                    if (dialog != null)
                    {
                        dialog.show(getChildFragmentManager(), NavModeDialog.TAG);
                        dialog.setCancelable(false);
                    }
                }
                else
                {
                    usePreferredSource = source2.equals(getString(R.string
                            .navigation_source_preference_value_preferred));
                    Bundle args = new Bundle();
                    args.putParcelable(NAVIGATION_DESTINATION, destination);
                    args.putParcelable(NAVIGATION_SOURCE, source);
                    args.putBoolean(INCLUDE_SEARCH_SOURCE, isSourceFromSearch);
                    args.putBoolean(getString(R.string.is_navigation_source_preferred), usePreferredSource);

                    if (LoaderManager.getInstance(mActivity).getLoader(1001) != null)
                    {
                        LoaderManager.getInstance(mActivity).destroyLoader(1001);
                    }

                    LoaderManager.getInstance(mActivity).initLoader(1001, args, this);
                }
            }
        }

        /**
         * @return whether the navigation is paused.
         */
        public boolean isPaused()
        {
            return paused;
        }

        /**
         * Pauses or resumes the current navigation.
         *
         * @param paused whether the navigation has been paused or not.
         */
        public void setPaused(boolean paused)
        {
            this.paused = paused;
        }

        /**
         * Called when a user's location update has been fired and we are in the middle of navigating
         * him. We should update the state to match the new location.
         *
         * @param location the newly received user's location.
         */
        public void onNewLocation(MapLocation location)
        {
            DebugLog.debugFormat(LOG_TAG, "handleNewLocation -> new location:%s", location
                .toString());

            // With no closest point, only a deviation check runs, outside the cooldown. isDeviated
            // then works from the cached path distance or Float.MAX_VALUE.
            NavigationPoint[] closestPoints = navigationPath.getClosestPoints(location);
            NavigationPoint closestPoint;

            if (closestPoints == null || closestPoints[0] == null)
            {
                DebugLog.debug(LOG_TAG, "handleNewLocation -> no points.");
                if (System.currentTimeMillis() - lastDeviationTime > DEVIATION_COOLDOWN_MS)
                {
                    if (isDeviated(location, null, null))
                    {
                        if (listener != null)
                        {
                            listener.onDeviation();
                            lastDeviationTime = System.currentTimeMillis();
                        }
                    }
                }
                return;
            }

            closestPoint = closestPoints[0];

            DebugLog.debugFormat(LOG_TAG, "closestPoint:%s", closestPoint.toString());

            // check if we arrived at our destination
            if (isArrived(location, closestPoint))
            {
                // Arrival stops navigation before the listener is told.
                stopNavigation();

                if (listener != null)
                {
                    listener.onArrived();
                }

                return;
            }

            NavigationPoint nextPoint = null;
            if (closestPoints.length > 1)
            {
                nextPoint = closestPoints[1];
            }

            // While no deviation timer runs, the counter cycles from 1 up to MAX_SKIPPED_UPDATES
            // and wraps to 0, and only the update that wraps it checks deviation. With 3, two out
            // of every three updates skip the check. The value has to be positive, since it is a
            // divisor.
            CountdownTimer currentDeviationTimer = deviationTimer;
            // deviation is only checked every MAX_SKIPPED_UPDATES updates while no deviation is tracked
            if (currentDeviationTimer == null && ++instructionIndex % MAX_SKIPPED_UPDATES == 0)
            {
                instructionIndex = 0;
            }

            // Progress is reported if the counter skipped the check, the cooldown after a reported
            // deviation is still running, or the location is not deviated; otherwise the deviation
            // branch below runs.
            if (currentDeviationTimer == null && instructionIndex != 0
                    || System.currentTimeMillis() - lastDeviationTime <= DEVIATION_COOLDOWN_MS
                    || !isDeviated(location, closestPoint, nextPoint))
            {
                double scale = indoorService.getFloorInfo(location.floor).getScale();

                // anchorPoint records this update's closest point.
                anchorPoint = closestPoint;

                NavigationPoint[] outPoints = {closestPoint};

                double distanceToSegment;
                // With instruction lookup on, outPoints[0] may be replaced by a point that carries
                // instructions, and the distance to its segment is returned. Without it, the
                // distance is the smaller of deviationDistance and the cached path distance.
                if (AppConfig.getConfig().isInstructionLookupEnabled())
                {
                    distanceToSegment = navigationPath
                       .getClosestPointWithInstructions(location, closestPoint, scale,
                           deviationDistance, outPoints);
                }
                else
                {
                    float f = location.distanceToPath;
                    distanceToSegment =
                            Math.min(deviationDistance, f > 0 ? f : deviationDistance);
                }

                this.progress = getProgressPercent(closestPoint);

                RoutingInstructions instIcons = outPoints[0].instructions;
                String text = outPoints[0].instructions != null ? outPoints[0].instructions
                    .instructionsText : "";
                String oneInstructionAfter = outPoints[0].oneInstructionAfter != null ? outPoints[0]
                    .oneInstructionAfter : "";

                // Floors whose updates carry instruction text are remembered in
                // lastInstructionFloor.
                if (!TextUtils.isEmpty(text))
                    lastInstructionFloor = location.floor;

                boolean displayAll = true;
                // A path distance above SPEED_THRESHOLD reports progress 5, and instructions are
                // shown only if the config allows them at speed.
                if (location.distanceToPath > SPEED_THRESHOLD)
                {
                    this.progress = 5;
                    displayAll = AppConfig.getConfig().isShowingInstructionsWhenFast();
                }

                DebugLog.debugFormat(LOG_TAG, "handleNewLocation -> progress:%d", progress);

                if (listener != null && displayAll)
                {
                    listener.onProgress
                        (progress, instIcons, oneInstructionAfter, location.floor, travelMode,
                        deviationDistance, distanceToSegment);
                }
                return;
            }

            // The deviation is reported, and lastDeviationTime starts the cooldown, but only when
            // a listener is set.
            DebugLog.debug(LOG_TAG, "Deviation spotted");
            if (listener != null)
            {
                listener.onDeviation();
                lastDeviationTime = System.currentTimeMillis();
            }
        }

        /**
         * Stops the loader and resets the navigation state.
         */
        public void stopNavigation()
        {
            DebugLog.debug(LOG_TAG, "Stopping navigation.");

            // stopped makes any late onLoadFinished return early. The loader is destroyed, the
            // state reset, and the drawn route refreshed for the shown floor.
            stopped = true;
            loading = false;
            LoaderManager.getInstance(mActivity).destroyLoader(1001);

            resetNavigationState();
            updateNavigationPath();
        }
    }

    /**
     * Receives navigation events from NavigationManager; set through setNavigationListener.
     */
    interface NavigationListener
    {

        /**
         * Receives the percentage, the current point's instructions, the next instruction text,
         * the floor, the travel mode, the fragment's deviation distance and the distance to the
         * current segment.
         */
        void onProgress(int percentage, RoutingInstructions icons, String phrase, int
                    floorNumber,  TravelMode travelMode, double startingUpDeviation,
                    double currentDeviation);

        void onDeviation();

        void onRouteStart();

        void onRouteLoaded(double totalDistance, double floorDifference, boolean isSameSide,
            NavigationPath data);

        void onRouteUpdated();

        /**
         * NavigationManager raises 3 when indoor location is not ready or no location arrived
         * within the service timeout, 4 for other failed loads, and Integer.MIN_VALUE when the
         * destination equals the last location.
         */
        void onRouteError(int errorCode);

        void onArrived();

        void onRouteRequest();
    }

    private class IndoorServiceConnection implements ServiceConnection
    {
        /**
         * Called when a connection has been established with the IndoorLocationService.
         *
         * @param className the ComponentName identifying the connected service.
         * @param service   the IndoorLocationService binder.
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            DebugLog.debug(TAG, "onServiceConnected");
            // The binder is kept, this fragment becomes its callback, and the controller is told
            // indoor location has started.
            indoorService = (IndoorLocationService.LocalBinder) service;

            indoorService.setCallback(MapFragment.this);
            AppConfig.getNavigationController().startIndoor();
            if (AppConfig.debug)
                MessageToast.makeText(mActivity, "INDOOR started", Toast
                    .LENGTH_SHORT).show();
            DebugLog.warn("Indoor service", "started");

            // if the service is not ready yet, start initializing and use the building info if loaded
            if (!indoorService.isReady())
            {
                // A service that is not ready starts the initialization flow and uses building
                // data already loaded; a ready service's building is taken the same way.
                onServiceStarted();
                if (indoorService.isBuildingLoaded())
                {
                    buildingInfo = indoorService.getBuildingInfo();
                    if (buildingInfo != null)
                    {
                        onBuildingLoaded(buildingInfo);
                    }
                }
            }
            else
            {
                onServiceStarted();
                onBuildingLoaded(indoorService.getBuildingInfo());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            DebugLog.debug(TAG, "onServiceDisconnected");

            // On disconnect the binder is reset and indoor location is stopped in the controller.
            indoorService.reset();
            AppConfig.getNavigationController().stopIndoor();
        }
    }

    // Connection to the IndoorLocationService
    private final IndoorServiceConnection indoorServiceConnection = new IndoorServiceConnection();

    private void dismissProgressDelayed()
    {
        // Closes the dialog now and once more 100 ms later, so a dialog opened in between is
        // closed as well.
        dismissProgressDialog();
        new Handler().postDelayed(this::dismissProgressDialog, 100);
    }

    private void dismissProgressDialog()
    {

        if (loadingDialog != null)
        {
            // finally clears the field even if dismiss throws, so the next dialog starts with no
            // stale reference.
            try
            {
                loadingDialog.dismiss();
            }
            finally
            {
                loadingDialog = null;
            }
        }
    }

    private void showProgressDialog()
    {
        // An earlier dialog is closed first, so at most one is tracked; the new one is
        // indeterminate.
        dismissProgressDialog();
        loadingDialog = ProgressDialog.show(mActivity, getString(R.string.wait),
            getString(R.string.checking_connection), true);
    }

    private void refreshOverlay()
    {
        if (overlayController != null)
        {
            overlayController.refresh();
        }
    }

    private PoiSummary getJunctionPopup(MapLocation mapLocation)
    {
       // Only floor 1 can show the popup.
       if (mapLocation.floor != 1)
           return null;
        // Built on first use and reused for every later check.
        if (popupPoint == null)
        {
            popupPoint = new PoiSummary(0L,
                    "", "", AppConfig.serverAddress("http://cdn.example/demo" +
                    "/junction_popup_cropped.png"),
                34.90186594426632,31.96248253901597,1,3.0);
        }

        // The user's position becomes a geo point and is compared with the popup's. The popup is
        // returned only on its level and when strictly closer than its distance: for a radius of 4
        // m, 2.5 m returns it and 4.2 m does not.
        GeoPoint s1 = toGeoPoint(mapLocation.position, mapLocation.floor);


        FloorId previousLocationFloorNumber = new FloorId(String.valueOf(popupPoint.level));
        GeoPoint s2 = new GeoPoint(popupPoint.latitude,
                popupPoint.longitude, previousLocationFloorNumber);

        float distance = distanceBetween(s1, s2);

        if(mapLocation.floor != popupPoint.level || !(distance < popupPoint.distance))
        {
                return null;
        }
        else
        {
            return popupPoint;
        }
    }

    private long lastSoundNotification;

    private void showPopupNotification(PoiSummary popup)
    {
        // Details are shown and the notification sound played only for the first popup, or once
        // more than the configured interval has passed since the last one; other calls do nothing.
        long interval = (lastSoundNotification <= 0 || System.currentTimeMillis() -
                lastSoundNotification > AppConfig.getConfig().getPopupNotificationInterval()) ? 0 : 1;
        if (interval == 0)
        {
            lastSoundNotification = System.currentTimeMillis();
            poiDetailsListener.showPoiDetails(popup);
            NavigationSoundPlayer.getInstance(mActivity).playSound
                    (NavigationSoundPlayer.NavigationSound.SOUND_NOTIFICATION, "");
        }
    }

    public boolean shouldShowLocationDialog()
    {
        // True while the opt-out flag is set, or once more than an hour (3600000 ms) has passed
        // since the recorded time; a zero timestamp never counts.
        return gpsDisabledByUser ||
                gpsDisabledTimestamp > 0 && (System
                .currentTimeMillis() - gpsDisabledTimestamp > 3600000L);
    }

    public boolean isIndoorReady()
    {
        // Needs both a last geo location from the controller and a bound indoor service.
        return AppConfig.getNavigationController().getLastGeoLocation() != null && indoorService != null;
    }

    /**
     * The geographic point of a map position, through the plan it was placed with: the building's
     * plan of the floor, else the campus plan on which GPS fixes are placed.
     */
    private GeoPoint toGeoPoint(PointF position, int floor)
    {
        FloorId floorId = new FloorId(String.valueOf(floor));
        FloorPlan plan = buildingInfo == null ? null : buildingInfo.getFloorPlan(floorId);
        if (plan == null)
        {
            plan = LocationUtils.campusPlan(floor);
        }
        return plan.toGeoPoint(new Coordinate(position.x, position.y), floorId);
    }

    public float distanceBetween(GeoPoint p1, GeoPoint p2)
    {
        // Only latitude and longitude are copied, so floors play no part; Location.distanceTo
        // returns meters on the WGS84 ellipsoid.
        Location local = new Location("");
        local.setLatitude(p1.getLatitude());
        local.setLongitude(p1.getLongitude());
        Location p = new Location("");
        p.setLatitude(p2.getLatitude());
        p.setLongitude(p2.getLongitude());
        return local.distanceTo(p);
    }

    private void openMapsApp()
    {
        LatLng destination = AppConfig.getConfig().getVenueLatLng();
        // Standard geo URI with a query at the venue's coordinates, in the form geo:0,0?q=lat,lng;
        // startActivity throws ActivityNotFoundException if no app handles it.
        String geoUri = "geo:0,0?q=" + destination.latitude + "," + destination.longitude;

        Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
        startActivity(geoIntent);
    }

    private boolean hasLocationPermission;
    private boolean hasBluetoothPermission;


    public void setFloorLevel(int floor)
    {
        Log.d(TAG, "setFloorLevel floor = " + floor + " visible floor=" + currentFloor +
            " auto change=" + autoFloorChange);

        // previousFloor takes the floor shown before this call, and refreshFloorReceiver can
        // restore it.
        previousFloor = currentFloor;

        // autoFloorChange is true only when the floor does not change.
        if (previousFloor == floor)
        {
            autoFloorChange = true;
        }
        else
        {
            autoFloorChange = false;
        }

        currentFloor = floor;

        if (AppConfig.getConfig().isFloorPickerEnabled())
        {
            if (overlayController != null)
            {
                overlayController.refresh();
            }
        }


        // Auto scroll stops once the user is known to be on another floor.
        if (lastUserLocation != null && currentFloor != lastUserLocation.floor)
            mapView.setAutoScroll(false);

        // The locate button shows after a real floor change and hides otherwise; the marker and
        // the route are then redrawn for the new floor.
        setLocateButtonVisible(!autoFloorChange);
        updateUserLocationMarker();
        updateNavigationPath();
    }
}
