/*
 * Hosts the indoor map screen. It binds the toolbar and permission-bar views, turns incoming
 * intents into show-on-map, navigate or open-store requests for the MapFragment, and switches
 * between the browsing UI and the route UI as the fragment reports route requests, loaded routes,
 * errors, deviations and arrival. Receivers and compass sensor listeners are registered in
 * onResume and removed in onPause, and onStop detaches the fragment's navigation listener until
 * the next resume. Accelerometer and magnetometer readings become a heading relative to the floor
 * plan, which is pushed to the shared navigation controller unless the indoor positioning system
 * already supplies the heading. The routeAccepted flag ties recalculation, route loading and route
 * errors together, so the floor-difference dialog is skipped once after a user-requested
 * recalculation.
 */
package com.meldetro.dizinav.app;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.beacon.BeaconScanner;

import app.config.AppConfig;
import core.MapEventListener;

import com.meldetro.dizinav.comm.ConnectivityReceiver;
import com.meldetro.dizinav.content.Axis;
import com.meldetro.dizinav.content.Coordinate;
import com.meldetro.dizinav.content.Heading;
import com.meldetro.dizinav.content.MapLocation;
import com.meldetro.dizinav.content.PlanePoint;
import com.meldetro.dizinav.content.PointOfInterest;
import com.meldetro.dizinav.content.PoiSummary;
import com.meldetro.dizinav.content.navigation.NavigationPath;
import com.meldetro.dizinav.content.navigation.NavigationPoint;
import com.meldetro.dizinav.content.navigation.NavigationSoundPlayer;
import com.meldetro.dizinav.content.navigation.RoutingInstructions;
import com.meldetro.dizinav.service.IndoorLocationService;
import com.meldetro.dizinav.widget.InfoPopupView;

import floorplan.FloorPlan;
import floorplan.FloorPlanSet;
import geo.GeoPoint;
import model.FloorId;
import model.TravelMode;

import res.Colors;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;
import res.Styles;

import settings.AppPreferences;

import app.navigation.ui.ConfirmDialog;
import app.navigation.ui.FloorDiffDialog;
import app.navigation.ui.NavigationView;
import app.navigation.ui.RatingDialog;

import app.navigation.BluetoothPermissions;
import app.navigation.DebugLog;
import app.navigation.NavigationController.HeadingSource;
import util.IntentUtils;
import app.navigation.LocationUtils;
import app.navigation.MessageToast;
import app.navigation.PointMath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.altbeacon.beacon.BeaconConsumer;

/**
 * The activity is its own click, popup-menu, map-event, beacon, navigation-controls and sensor
 * listener, so these callbacks all read and write the same fields below, such as routeAccepted,
 * destinationPoi and the sensor buffers.
 */
public class MapActivity extends FragmentActivity implements
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener,
        MapFragment.NavigationListener,
        MapEventListener,
        BeaconConsumer,
        NavigationView.ControlsListener,
        SensorEventListener {

    /**
     * Intent action built by launchNavigate; onCreate and handleIntent compare it (handleIntent
     * ignoring case) to decide whether to start a route.
     */
    private static final String ACTION_NAVIGATE = "com.meldetro.dizinav.app.actions.ACTION_NAVIGATE";
    /**
     * Intent action built by launchShowOnMap; handleIntent turns it into mapFragment.showPoi for
     * the destination extra instead of a route.
     */
    private static final String ACTION_SHOW_ON_MAP = "com.meldetro.dizinav.app.actions.SHOW_ON_MAP";
    /**
     * Key of the destination point of interest; handleIntent returns early when an intent lacks
     * it, so every navigate or show request must carry it.
     */
    private static final String EXTRA_DESTINATION_POI = "extra_point_of_interest_destination";
    /**
     * Key of the boolean that says the route's start was picked in search; when true, handleIntent
     * also requires the source extra.
     */
    private static final String EXTRA_IS_SOURCE_FROM_SEARCH = "extra_is_source_from_search";
    /**
     * Key of the start point of interest, read only when the from-search flag is true.
     */
    private static final String EXTRA_SOURCE_POI = "extra_point_of_interest_source";
    /**
     * Key of a deep-link string that onStart and handleIntent test for a numeric point-of-interest
     * id before any other intent handling.
     */
    private static final String EXTRA_INTENT_SCHEMA_URL = "intentSchemaURL";
    /**
     * Key of a message that onCreate shows as a short toast when the launching intent carries it.
     */
    private static final String EXTRA_IS_TURN_ON_WIFI = "isTurnOnWifiMessage";
    /**
     * Key of a second message that onCreate shows as a short toast, the same way as the Wi-Fi one.
     */
    private static final String EXTRA_IS_TURN_ON_BLUETOOTH = "isTurnOnBluetoothMessage";

    /**
     * Log tag used by every DebugLog and Log call in this class.
     */
    private static final String TAG = MapActivity.class.getSimpleName();

    /**
     * Static package used as the target of the search and store intents; it is filled in onCreate,
     * so it stays null until an instance has been created.
     */
    private static String packageName;

    /**
     * Volatile so a write from one thread is seen by others; this class only ever sets it to
     * false, in stopIndoorService and in the restart menu action.
     */
    public static volatile boolean sessionActive = false;
    /** Set by the map once it has scrolled to the user's first position. */
    public static boolean initialScrollDone;
    // false after a user-requested recalculation, so the floor difference dialog is skipped once
    private boolean routeAccepted = true;

    /**
     * Set to true in onRecalculateRequested when the user asks for a new route.
     */
    public boolean recalculateRequested = false;

    // when set, wifi and bluetooth are turned off on exit
    public boolean wifiManaged = false;
    /**
     * Checked together with wifiManaged when the user confirms the exit dialog in onBackPressed.
     */
    public boolean bluetoothManaged = false;

    //utility objects
    private MapFragment mapFragment = null;
    /**
     * Created lazily in startBeaconService and set back to null in stopBeaconService;
     * onBeaconServiceConnect uses it only if it is still set.
     */
    private BeaconScanner beaconManager;
    /**
     * Created in onCreate by the configuration before setupToolbar runs, because setupToolbar
     * calls navigator.initialize().
     */
    private NavigationView navigator;

    //UI Components
    private FrameLayout mapContainer;
    /**
     * Package-visible spinner shown while the search or store screen is being opened and while a
     * route loads; onStart, onPause, onRouteLoaded and onRouteError hide it again.
     */
    View searchProgress;
    /**
     * Loading view that hideRouteViews shows and showRouteUi and onRouteRequest hide.
     */
    private View progressView;
    /**
     * Overlay faded in by resetNavigationUi and faded out when a route is requested or shown.
     */
    private View loadingOverlay;
    private TextView venueNameView;
    private ImageButton searchButton;
    private ImageButton menuButton;
    /**
     * Map controls container; bindViews looks it up, and showRouteUi repeats the lookup if it is
     * still null.
     */
    private View fabView;
    /**
     * Package-visible; every use here, in showRouteUi and hideRouteViews, first checks it for
     * null.
     */
    ImageButton recenterButton;
    ImageButton zoomButton;
    /**
     * Looked up in setupToolbar, and again in the restart menu action if still null; onRouteError
     * reads its visibility to decide whether to place the marker at the destination.
     */
    private View navigationPanel;

    /**
     * Built once in setupToolbar and reused; shown by the menu button and by the hardware menu
     * key.
     */
    private PopupMenu overflowMenu;

    // navigation tracking variables
    private PointOfInterest sourcePoi;
    /**
     * Set from every intent that reaches the parcelable read in handleIntent; later used for the
     * destination image, the loading panel and the fallback marker in onRouteError.
     */
    private PointOfInterest destinationPoi;

    /**
     * Taken from the intent; when true, handleIntent requires a source point, and
     * reachedDestinationCallback does not re-center on the user.
     */
    private boolean sourceFromSearch;
    /**
     * Counts location-service route errors (code 4); onRouteLoaded resets it, and once it reaches
     * 3, onRouteError no longer restores routeAccepted.
     */
    private int retryCount;
    /**
     * Time of the last tap on the location permission button, compared in
     * onLocationPermissionResult through isWithinDebounce.
     */
    private long locationRequestTime;
    /**
     * Time of the last tap on the Bluetooth permission button, used the same way in
     * onBluetoothPermissionResult.
     */
    private long bluetoothRequestTime;

    // Listens for Bluetooth and Wi-Fi state changes while the Activity is resumed.
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Registered in onResume and unregistered in onPause, so a change to the location providers is
     * only seen while the screen is resumed.
     */
    private final BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The location providers changed, so refresh the permission views.
            updatePermissionViews();
        }
    };

    // Animation duration for the loading overlay
    private int animationDuration;


    /*
     * Requests location permissions from the permission bar.
     */
    private final ActivityResultLauncher<String[]> locationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onLocationPermissionResult);

    /*
     * Requests Bluetooth permissions from the permission bar.
     */
    private final ActivityResultLauncher<String[]> bluetoothPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onBluetoothPermissionResult);

    /**
     * General launcher used by requestPermissions on start; its result only refreshes the
     * permission bar and never opens the explanation dialog. Like the two launchers above it is
     * registered during field setup, because registerForActivityResult must be called before the
     * activity reaches the started state.
     */
    private final ActivityResultLauncher<String[]> permissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * Builds a show-on-map request. With CLEAR_TOP and SINGLE_TOP, an instance already on top
     * receives it in onNewIntent, which calls handleIntent; otherwise a new instance handles it in
     * onCreate.
     */
    public static void launchShowOnMap(Context context, PointOfInterest poi, Bitmap bmLogo) {
        Intent activity = new Intent(context, MapActivity.class);
        activity.setAction(ACTION_SHOW_ON_MAP);

        //pass poi details of this location
        activity.putExtra(EXTRA_DESTINATION_POI, poi);

        //pass the illustration to this activity
        activity.putExtra("logo_icon", bmLogo);

        // Brings an existing instance forward instead of stacking a second map screen.
        activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(activity);
    }

    /**
     * Builds a navigate request; when isSourceFromSearch is true the source must be non-null, or
     * handleIntent stores the destination and stops before any route is started.
     */
    public static void launchNavigate(Context context, PointOfInterest destiny, PointOfInterest source,
                                      boolean isSourceFromSearch, Bitmap logo) {
        Intent activity = new Intent(context, MapActivity.class);
        activity.setAction(ACTION_NAVIGATE);

        //pass poi details of the destination location
        activity.putExtra(EXTRA_DESTINATION_POI, destiny);

        //pass poi details of the source location
        activity.putExtra(EXTRA_SOURCE_POI, source);

        activity.putExtra(EXTRA_IS_SOURCE_FROM_SEARCH, isSourceFromSearch);

        //pass the illustration to this activity
        activity.putExtra("logo_icon", logo);

        activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(activity);
    }

    /**
     * Stores the package name used by openStoreUrl, openSearchWithPoi and startSearchActivity;
     * onCreate calls it with this app's own package.
     */
    public static void setPackageName(String name) {
        packageName = name;
    }

    /**
     * Throttles compass updates through the controller's interval. With an interval of 200 ms and
     * a last heading at time 1000, an event at 1150 gives 150, which is not due, while an event at
     * 1200 is due. An interval of zero or less turns throttling off.
     */
    public static boolean isUpdateDue() {
        if (AppConfig.getNavigationController().getUpdateInterval() <= 0) return true;
        long elapsedTime = System.currentTimeMillis() - AppConfig.getNavigationController().getLastHeadingTime();
        return (elapsedTime >= AppConfig.getNavigationController().getUpdateInterval());
    }

    /**
     * Passed to ConfirmDialog in onArrived; it only records the arrival event.
     */
    private static void reachedDestination() {
        AppConfig.analytics.logEvent("Reached Destination");
    }

    /**
     * Negative-button handler of the permission dialog; it closes the dialog without other
     * effects.
     */
    private static void dismissDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Shows a dialog explaining a denied permission, with a button that opens the settings.
     */
    private void showPermissionDialog(String title, String message) {
        // Used for both the location and the Bluetooth explanation; in both cases the positive
        // button runs openLocationSettings.
        new AlertDialog.Builder(this, Styles.dialog_theme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(Strings.open_settings, this::openLocationSettings)
                .setNegativeButton(android.R.string.cancel, MapActivity::dismissDialog)
                .show();
    }

    private void openLocationSettings(final DialogInterface dialog, final int which) {
        // Both dialog parameters are ignored; the intent comes from IntentUtils.settingsIntent for
        // this context.
        startActivity(IntentUtils.settingsIntent(this));
    }

    /*
     * Called when the Activity starts.
     *
     * <p>Checks for app permissions and settings.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Only when the configuration enables checks. The bar is refreshed before the system
        // prompt appears, so it already shows what is missing.
        if (AppConfig.getConfig().isPermissionCheckEnabled()) {
            updatePermissionViews();
            requestPermissions();
        }

        // if we have url schema that we should compare with,
        // then try open the Store
        String schemaParam = AppConfig.getConfig().getPoiIdKey();
        Intent intent = getIntent();
        String scheme = intent.hasExtra(EXTRA_INTENT_SCHEMA_URL)
                ? intent.getStringExtra(EXTRA_INTENT_SCHEMA_URL) : "";
        if (AppConfig.getConfig().getSchemaBaseUrl() != null && scheme.matches(".*" + schemaParam + "=\\d+.*")) {
            // getIntent() keeps returning the launch intent because onNewIntent does not replace
            // it. The schema URL is removed from that intent once it has been opened.
            intent.removeExtra(EXTRA_INTENT_SCHEMA_URL);
            openStoreUrl(scheme);
        }

        // Runs on every start, including a return from search, so the visible panels match whether
        // the fragment still has a route running.
        if (mapFragment.isNavigationRunning()) {
            showRouteUi();
        } else {
            hideRouteViews();
        }

        // Hides the spinner left visible by startSearchActivity or openStoreUrl once the user
        // comes back.
        if (searchProgress != null && searchProgress.getVisibility() == View.VISIBLE) {
            searchProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the route panel and, if enabled, the map controls.
     */
    private void showRouteUi() {
        // Called from onStart while a route runs and from onRouteLoaded; it hides the loading
        // view, shows the instruction panel and fades out the overlay before optionally showing
        // the controls.
        progressView.setVisibility(View.GONE);
        navigator.showInstructionPanel();
        fadeOutOverlay();
        if (AppConfig.getConfig().isZoomControlsEnabled()) {
            if (recenterButton != null) {
                recenterButton.setVisibility(View.VISIBLE);
            }
            if (zoomButton != null) {
                zoomButton.setVisibility(View.VISIBLE);
            }
            // Covers the case where fabView was not bound yet, so the setVisibility call below has
            // a view to act on.
            if (fabView == null) {
                fabView = findViewById(Ids.fab_view);
            }
            fabView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Called when the Activity resumes.
     *
     * <p>Registers the receivers and the sensor listeners.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Zero resources turn off the transition animation for this screen.
        overridePendingTransition(0, 0);
        // The receiver hears both Bluetooth adapter state changes and Wi-Fi network state changes.
        IntentFilter connectivityFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        connectivityFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);

        // onStop clears the fragment's listener, so it is attached again here after every return
        // to the screen.
        if (mapFragment.isNavigationListenerMissing()) mapFragment.setNavigationListener(this);
        // Listeners are registered again on each resume, even if onSensorChanged removed them
        // earlier because the positioning system supplied the heading.
        if (sensorManager != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // If the user just turned on location services, updates the permission views.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /*
     * Called when the Activity pauses.
     */
    @Override
    protected void onPause() {
        // Mirrors the registrations in onResume. Android's unregisterReceiver throws for a
        // receiver that is not registered, so these calls rely on each pause following a resume.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, magneticField);
        }
        unregisterReceiver(connectivityReceiver);
        AppConfig.analytics.logEvent("Navigation Paused");

        // The spinner is hidden so it is not still showing when the user returns.
        if (searchProgress != null) searchProgress.setVisibility(View.GONE);
        super.onPause();
        overridePendingTransition(0, 0);
        // No longer listen for changes to the location services setting.
        unregisterReceiver(providerReceiver);
    }

    /**
     * Perform operations when the activity stops
     */
    @Override
    protected void onStop() {
        // Detached before super.onStop so no navigation callback reaches a stopped activity;
        // onResume restores it.
        mapFragment.setNavigationListener(null);
        super.onStop();
        // Beacon scanning is stopped only when the controller reports that orphan mode is active.
        if (AppConfig.getNavigationController().isOrphanActive()) {
            stopBeaconService();
        }
    }

    @Override
    protected void onDestroy() {
        // A route still running at destruction is recorded as stopped, though no rating dialog or
        // UI reset follows.
        if (mapFragment.isNavigationRunning()) {
            AppConfig.analytics.logEvent("STOP_NAVIGATION");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the overflow only when no route is running, and returns true in both
        // cases, so the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!mapFragment.isNavigationRunning()) {
                overflowMenu.show();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Makes the volume buttons control the music stream.
     */
    private void configureAudioStream() {
        // Volume keys then change the music stream, which is presumably the one used for
        // navigation sounds.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    //handle navigation for new intents
    @Override
    protected void onNewIntent(Intent intent) {
        // Intents that reach a running instance come through here; handleIntent reads the new
        // intent directly, not getIntent().
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Shows the rating dialog at most once per 12 hours. A stored time of 0 means it was never
     * shown; with the last display at T, a stop at T plus 11 h shows nothing and one at T plus 13
     * h shows it. The time is written only when the dialog is really shown, and the fragment tag
     * check stops a second copy being added.
     */
    private void showRatingDialog(int steps) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        AppPreferences.SettingKey optionEnabled = AppPreferences.SettingKey.IS_SHOW_FEEDBACK_DIALOG;
        sharedPref.getBoolean(optionEnabled.toString(), true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        boolean isShowNavRating = sharedPref.getBoolean(AppPreferences.SettingKey.IS_SHOW_NAV_RATING.toString(), true);
        DebugLog.debug(TAG, "isShowNavRating. property config value is: " + isShowNavRating);
        if (isShowNavRating) {
            // The preference key is a string resource, so the same key must be used on read and on
            // write.
            long oldTime = sharedPref.getLong(getString(Strings.sharedpref_rating_last_presented), 0);
            boolean shouldShow = oldTime == 0; // first time.
            // prompt again once 12 hours have elapsed.
            shouldShow |= System.currentTimeMillis() - oldTime > TimeUnit.HOURS.toMillis(12);
            if (shouldShow) {
                String tag = RatingDialog.TAG;
                // avoid showing the dialog twice
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    //rating dialog
                    RatingDialog rateDialog = RatingDialog.newInstance(steps);
                    rateDialog.show(fragmentManager, tag);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putLong(getString(Strings.sharedpref_rating_last_presented), System.currentTimeMillis()); //record the time
                    editor.apply();
                }
            }
        }
    }

    /**
     * Open the schema url
     *
     * @param sURL - schema url
     */
    @SuppressLint("QueryPermissionsNeeded")
    private void openStoreUrl(String sURL) {
        // Without a configured details screen the method returns before the spinner is shown, so
        // nothing changes on screen.
        String schemaParam = AppConfig.getConfig().getPoiIdKey();
        String storeClassName = AppConfig.getConfig().getPoiDetailsActivityClassName();
        if (TextUtils.isEmpty(storeClassName)) return;
        Log.d(TAG, "store schema url was found " + sURL);
        String result = "";
        searchProgress.setVisibility(View.VISIBLE);
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(packageName);
        intent.setComponent(new ComponentName(packageName, storeClassName));
        Pattern.compile(".*" + schemaParam + "=(\\d+).*").matcher(sURL);
        Matcher m2 = Pattern.compile(schemaParam + "=\\d+").matcher(sURL);
        while (m2.find()) {
            if (m2.group().startsWith(schemaParam)) {
                result = m2.group().replace(schemaParam + "=", "");
                break;
            }
        }
        intent.putExtra(schemaParam, result);
        // REORDER_TO_FRONT reuses an existing instance of the details screen instead of creating
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppConfig.analytics.logEvent("OPEN URL");
        // The intent is started only if some activity resolves it; otherwise nothing is launched
        // and only the transition override runs.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        overridePendingTransition(0, 0);
    }

    //open the search activity for the given poi
    private void openSearchWithPoi(PointOfInterest poi) {
        // Opens search with the chosen point as destination so a start point can be picked;
        // setAction replaces the ACTION_SEARCH set by the constructor with the configured
        // choose-source action.
        String searchClass = AppConfig.getConfig().getSearchActivityClassName();
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(packageName);
        intent.setComponent(new ComponentName(packageName, searchClass));
        intent.setAction(AppConfig.getConfig().getChooseSourcePoiAction());
        intent.putExtra(EXTRA_DESTINATION_POI, poi);
        startActivity(intent);
    }

    /*
     * Handles requests from other component to perform certain events within the map fragment. It can
     * be a request to navigate to a certain poi, show a poi..etc
     */
    private void handleIntent(Intent intent) {

        // Order matters: a deep link wins and returns at once; then a destination is required;
        // then the from-search flag and source are read; and only after that is the show or
        // navigate action applied.
        String action = intent.getAction();
        String scheme = intent.hasExtra(EXTRA_INTENT_SCHEMA_URL) ?
                intent.getStringExtra(EXTRA_INTENT_SCHEMA_URL) : "";

        // if we have url schema that we should compare with,
        // then try open the Store
        String schemaParam = AppConfig.getConfig().getPoiIdKey();
        if (AppConfig.getConfig().getSchemaBaseUrl() != null && scheme.matches(".*" + schemaParam + "=\\d+.*")) {
            openStoreUrl(scheme);
            return;
        }

        // Intents without a destination, such as a plain launch, change nothing beyond the
        // deep-link check above.
        if (!intent.hasExtra(EXTRA_DESTINATION_POI)) return;
        // at this point we only handle intents that tells to navigate or show location on map
        destinationPoi = intent.getParcelableExtra(EXTRA_DESTINATION_POI);

        if (intent.hasExtra(EXTRA_IS_SOURCE_FROM_SEARCH)) {
            // The static flag tells the fragment whether to start navigation by itself once its
            // map has loaded.
            sourceFromSearch = intent.getExtras().getBoolean(EXTRA_IS_SOURCE_FROM_SEARCH);
            MapFragment.startNavigationOnLoad = sourceFromSearch;
            // a search source needs a source poi
            if (sourceFromSearch) {
                // A route started from search with no source point is dropped here, before any
                // show or navigate step.
                sourcePoi = intent.getParcelableExtra(EXTRA_SOURCE_POI);
                if (sourcePoi == null) {
                    return;
                }
            }
        }
        // The bitmap passed by the launch helpers becomes the destination image in the navigation
        // view.
        if (intent.hasExtra("logo_icon")) {
            navigator.setDestinationImage(intent.<Bitmap>getParcelableExtra("logo_icon"));
        }

        // got an action to show poi on map ?
        if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(ACTION_SHOW_ON_MAP)) {
            DebugLog.debug(TAG, " showing POI on map");
            mapFragment.showPoi(destinationPoi);
        } else if (!mapFragment.isIndoorReady() && !sourceFromSearch && !TextUtils.isEmpty(action) && action.equalsIgnoreCase(ACTION_NAVIGATE)) {

            // Reached only for a navigate action while indoor positioning is not ready and the
            // source was not chosen in search. If the fragment wants the location dialog, loading
            // stops and control falls through to startNavigation below; otherwise navigateToPoi
            // handles the request and the method returns.
            if (mapFragment.shouldShowLocationDialog()) {
                mapFragment.stopNavigationLoading();
            } else {
                mapFragment.navigateToPoi(destinationPoi);
                return;
            }

        }

        // The destination check repeats the one at the top, so this block runs for every navigate
        // intent that gets this far.
        if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(ACTION_NAVIGATE) &&
                intent.hasExtra(EXTRA_DESTINATION_POI)) {

            DebugLog.infoFormat(TAG, "Navigating to: %s", destinationPoi.toString());

            //set navigation listener
            mapFragment.setNavigationListener(this);

            // The ticker started next measures the route's duration, which stopNavigation later
            // compares with 30000 ms before offering the rating dialog.
            mapFragment.startNavigation(destinationPoi, sourcePoi, sourceFromSearch);
            mapFragment.navigationTicker.start();
        }
    }

    /*
     * Opens the search activity of the host package.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private void startSearchActivity() {

        // Returns before showing the spinner when no search screen is configured.
        String searchClass = AppConfig.getConfig().getSearchActivityClassName();
        if (TextUtils.isEmpty(searchClass)) {
            return;
        }
        searchProgress.setVisibility(View.VISIBLE);
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(packageName);
        intent.setComponent(new ComponentName(packageName, searchClass));
        // REORDER_TO_FRONT brings an existing search screen forward; NO_ANIMATION and the override
        // at the end suppress the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppConfig.analytics.logEvent("SEARCH");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        overridePendingTransition(0, 0);
    }

    // stop navigating
    private void stopNavigation(ExitReason leaveReason) {
        //get total navigation steps
        int totalSteps = mapFragment.getNavigationIndex();

        //stop navigation
        mapFragment.stopNavigation();

        // set back ui
        resetNavigationUi();

        // log action and reason for why we stopped
        AppConfig.analytics.logEvent("STOP_NAVIGATION");
        // The reason is logged as a detail under the same event name, so stops can be told apart.
        AppConfig.analytics.logDetail("STOP_NAVIGATION", leaveReason.toString());

        //rating dialog after more than 30 seconds of navigation
        if (mapFragment.getNavigationTickerTime() > 30000L && leaveReason != ExitReason.FAILED_LOADING_ROUTE) {
            // Runs only when the ticker exceeds 30000 ms and the reason is not a failed load; a
            // 45-second route stopped from the menu qualifies, a 20-second one does not. The step
            // count was taken before mapFragment.stopNavigation() ran.
            showRatingDialog(totalSteps);
        }
        //show user point
        mapFragment.locateUser(MapFragment.LocateTrigger.APP_TRIGGERED);
    }

    /**
     * A result that arrives 200 ms after the button tap counts as within the window; one that
     * arrives after 2 s, for example after the user answered a system prompt, does not.
     */
    private boolean isWithinDebounce(long lastRequest) {
        return System.currentTimeMillis() - lastRequest < 500;
    }

    /**
     * Both location permissions are requested together. The Bluetooth pair is added only on
     * Android 12 (S) and later, where they are runtime permissions; an empty list launches
     * nothing.
     */
    private void requestPermissions() {
        List<String> missingPermissions = new ArrayList<>();

        if (!LocationUtils.hasRequiredPermissions(this)) {
            missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!BluetoothPermissions.hasBluetoothPermissions(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                missingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                missingPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
        }

        if (!missingPermissions.isEmpty()) {
            String[] permissionArray = missingPermissions.toArray(new String[0]);
            permissionsLauncher.launch(permissionArray);
        }
    }

    /**
     * Unlike onRecalculateRequested, this path, used by the menu, leaves routeAccepted unchanged,
     * so the floor-difference dialog still appears for the new route.
     */
    private void recalculateRoute() {
        mapFragment.restartNavigation();
        //logging
        AppConfig.analytics.logEvent("Recalculate");
    }


    /**
     * Shows the permission bar with the missing items, or restarts the indoor service if nothing is missing.
     */
    private void updatePermissionViews() {
        // Called on start, on every location-provider change and after every permission result;
        // all three checks are made fresh each time.
        boolean hasLocationPerm = LocationUtils.hasRequiredPermissions(this);
        boolean hasBluetoothPerm = BluetoothPermissions.hasBluetoothPermissions(this);
        boolean isLocationEnabled = LocationUtils.isLocationAvailable(this);

        // The bars are looked up on every call and cast to LinearLayout, so the layout must
        // declare them with those types.
        LinearLayout permissionBar = (LinearLayout) findViewById(Ids.permission_bar);
        LinearLayout locationBar = (LinearLayout) findViewById(Ids.location_permission_bar);
        LinearLayout bluetoothBar = (LinearLayout) findViewById(Ids.bluetooth_permission_bar);
        LinearLayout locationServicesBar = (LinearLayout) findViewById(Ids.location_services_bar);

        // Initially sets the permission_bar to be hidden.
        permissionBar.setVisibility(View.GONE);
        // Each sub-bar is shown only for what is missing; for example, with location granted but
        // switched off, only the location-services bar is shown.
        if (!isLocationEnabled || !hasLocationPerm || !hasBluetoothPerm) {
            // Shows the permission bar.
            permissionBar.setVisibility(View.VISIBLE);
            // Displays or hides the button to request location permissions.
            locationBar.setVisibility(hasLocationPerm ? View.GONE : View.VISIBLE);
            // Displays or hides the button to request Bluetooth permissions.
            bluetoothBar.setVisibility(hasBluetoothPerm ? View.GONE : View.VISIBLE);

            // Display or hides the button to enable location
            locationServicesBar.setVisibility(isLocationEnabled ? View.GONE : View.VISIBLE);
        } else if (isLocationEnabled && hasLocationPerm && hasBluetoothPerm) {
            // When everything is available the bar stays hidden and the indoor service is
            // restarted, which happens on each such refresh.
            mapFragment.restartIndoorService();
        }
    }

    /**
     * Binds the views and sets up the overflow menu.
     */
    private void setupToolbar() {
        // bindViews must run first so the buttons used below are not null; navigator must already
        // exist for initialize.
        bindViews();
        navigator.initialize();

        if (searchProgress == null) {
            searchProgress = findViewById(Ids.search_progress);
        }
        //set navigation panel
        navigationPanel = findViewById(Ids.navigation_panel);
        // put the venue name into the text
        TextView txt = (TextView) findViewById(Ids.venue_description);
        // Replaces the placeholder text in the layout with the venue name from the configuration.
        String formattedText = txt.getText().toString().replace("#venue_name_long#", AppConfig.getConfig().getVenueName(this));
        txt.setText(formattedText);

        // associate searching and overflow with clicks
        searchButton.setOnClickListener(this);
        // The search button's listener from bindViews was replaced by this activity on the line
        // above, so its taps go through onClick; both routes start the search screen.
        menuButton.setOnClickListener(this);
        // The popup is built only once; later calls keep the existing menu and its extra items.
        if (this.overflowMenu == null || this.overflowMenu.getMenu() == null) {

            DebugLog.debug(TAG, "Setting Search Overflow");
            this.overflowMenu = new PopupMenu(this, menuButton);
            this.overflowMenu.setOnMenuItemClickListener(this);
            this.overflowMenu.inflate(Menus.map_overflow);

            if (AppConfig.debugMode) {
                // debug-only menu items
                Menu searchMenu = this.overflowMenu.getMenu();
                // Debug items are added with order 4 to the first group; onMenuItemClick handles
                // their ids like the inflated ones.
                searchMenu.add(0, Ids.action_use_scrolling, 4, "Use Scrolling");
                searchMenu.add(0, Ids.action_email_log, 4, "Email Log");
            }

            // The download item is made visible only when the configuration enables offline mode.
            if (AppConfig.getConfig().isOfflineModeEnabled()) {
                // the download maps item
                this.overflowMenu.getMenu().findItem(Ids.action_download_maps).setVisible(true);
            }
        }
    }

    /**
     * Only looks up views and sets up the venue name and the search icon; the toolbar setup in
     * setupToolbar depends on it running first.
     */
    private void bindViews() {
        mapContainer = findViewById(Ids.map_container);
        loadingOverlay = findViewById(Ids.loading_overlay);
        progressView = findViewById(Ids.progress_view);
        fabView = findViewById(Ids.fab_view);
        searchButton = (ImageButton) findViewById(Ids.search_button);
        menuButton = (ImageButton) findViewById(Ids.menu_button);
        venueNameView = (TextView) findViewById(Ids.venue_name);

        // Set up the venue name view with a custom font and click listener
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + AppConfig.getConfig().getFontFileName());
        venueNameView.setTypeface(typeface);
        // Tapping the venue name opens search, just like the search icon.
        venueNameView.setOnClickListener(this::onSearchTextClicked);
        searchButton.setOnClickListener(this::onSearchIconClicked);
    }

    private void onSearchTextClicked(View v) {
        startSearchActivity();
    }

    private void onSearchIconClicked(View v) {
        startSearchActivity();
    }


    /**
     * No-op handler for the negative button of the exit dialog.
     */
    private static void ignoreDialog(final DialogInterface dialog, final int which) {
    }

    /**
     * The bar is refreshed first. The explanation dialog appears only if a location permission is
     * still not granted and the answer came within 500 ms of the tap; a missing map entry counts
     * as not granted.
     */
    private void onLocationPermissionResult(Map<String, Boolean> result) {
        updatePermissionViews();
        if ((!Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_COARSE_LOCATION))
                || !Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_FINE_LOCATION)))
                && isWithinDebounce(locationRequestTime)) {
            showPermissionDialog(
                    getString(Strings.location_permission_title),
                    getString(Strings.location_permission_message)
            );
        }
    }

    /**
     * Same rule as for location, applied to the two Bluetooth permissions and their own request
     * time.
     */
    private void onBluetoothPermissionResult(Map<String, Boolean> result) {
        updatePermissionViews();
        if ((!Boolean.TRUE.equals(result.get(Manifest.permission.BLUETOOTH_CONNECT))
                || !Boolean.TRUE.equals(result.get(Manifest.permission.BLUETOOTH_SCAN)))
                && isWithinDebounce(bluetoothRequestTime)) {
            showPermissionDialog(
                    getString(Strings.bluetooth_permission_title),
                    getString(Strings.bluetooth_permission_message)
            );
        }
    }

    /**
     * The general request on start only refreshes the bar, whatever was granted.
     */
    private void onPermissionResult(Map<String, Boolean> ignoredResult) {
        updatePermissionViews();
    }

    // -------------------------------------------------------------------------
    // Dialog button OnClickListener implementations
    // -------------------------------------------------------------------------

    private void onExitConfirmed(final DialogInterface dialog, final int which) {
        // Confirming the stop dialog counts as a back-press exit, so the rating dialog can still
        // appear.
        stopNavigation(ExitReason.BACK_PRESSED);
    }

    private static void onExitCancelled(final DialogInterface dialog, final int which) {
        // Only records that the user kept navigating; the dialog closes without other effects.
        AppConfig.analytics.logEvent("CANCEL");
    }

    @Override
    public void showPoiDetails(PoiSummary poi) {
        // The popup is placed inside the map container.
        new InfoPopupView(this, mapContainer, poi).show();
    }

    @Override
    public void onSoundOnRequested() {
        // The player is a shared instance, so the choice holds for every later instruction and the
        // sounds in onArrived and playStartSound.
        NavigationSoundPlayer.getInstance(this).turnOn();
        MessageToast.makeText(this, Strings.sound_on,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSoundOffRequested() {
        NavigationSoundPlayer.getInstance(this).turnOff();
        MessageToast.makeText(this, Strings.sound_off,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgress(int progress, RoutingInstructions instruction, String point,
                           int size, TravelMode mode, double lat, double lng) {
        // log the progress for diagnostic purposes
        DebugLog.debugFormat(TAG, "Navigation progress: %d instructions: %s", progress, instruction != null && !TextUtils.isEmpty(instruction.instructionsText) ? instruction.instructionsText : "null");
        // Forwards every progress value unchanged to the navigation view, which draws the
        // instruction.
        navigator.showInstructions(progress, instruction, point, size, mode, lat, lng);

    }

    /**
     * reset the ui back to map view
     */
    protected void resetNavigationUi() {
        // Returns the screen to browsing: route views hidden, overlay faded in, all navigator
        // panels closed, default status bar colour, map padding removed and the locate button's
        // bottom margin set back to 50, compared with 100 while a route is shown.
        hideRouteViews();
        fadeInOverlay();
        //reset instruction panel
        navigator.hideArrivalPanel();
        navigator.onPause();
        navigator.hideListToggle();
        navigator.hideRouteList();
        navigator.hideInstructionPanel();
        // change the color back
        setStatusBarColor(Colors.status_bar_default);
        // Remove padding from the bottom of the map
        if (mapFragment.overlayController != null)
            mapFragment.overlayController.setPadding(0, 0, 0, 0);
        // Reset the locate button margins
        mapFragment.setLocateButtonMargins(0, 0, 0, 50);
    }

    /**
     * Hides the map controls and shows the loading view.
     */
    protected void hideRouteViews() {
        // Each control is null-checked because some may never have been bound; the loading view is
        // shown and the instruction panel hidden.
        if (fabView != null) {
            fabView.setVisibility(View.GONE);
        }
        if (recenterButton != null) {
            recenterButton.setVisibility(View.GONE);
        }
        if (zoomButton != null) {
            zoomButton.setVisibility(View.GONE);

        }
        showLoadingView();
        navigator.hideInstructionPanel();
    }


    public void setStatusBarColor(int color) {
        // The translucent flag must be cleared and the system-bar-background flag set for
        // Window.setStatusBarColor to take effect; the argument is a colour resource id, resolved
        // through ContextCompat.
        Window window = getWindow();
        //remove translucent status bar if it applied to this
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, color));
    }

    public void onPoiSelected(PointOfInterest poi) {
        // Opens search with this point as destination so the user can choose a start point.
        openSearchWithPoi(poi);
    }

    public void startBeaconService() {
        // The scanner is created once and reused on later calls until stopBeaconService clears it.
        if (beaconManager == null) {
            beaconManager = new BeaconScanner(this);
        }
        // Monitoring starts once the scanner's service is bound (onBeaconServiceConnect).
        beaconManager.startScanning();

    }

    public void stopIndoorService() {
        // Both flags are cleared before the service is stopped.
        sessionActive = false;
        AppConfig.indoorActive = false;
        stopService(new Intent(this.getApplicationContext(), IndoorLocationService.class));
    }

    public void stopBeaconService() {
        // Scanning stops only when orphan mode is enabled in the controller; otherwise the scanner
        // keeps running and stays referenced.
        if (beaconManager != null && AppConfig.getNavigationController().isOrphanEnabled()) {
            beaconManager.stopScanning();
            beaconManager = null;
        }
    }

    @Override
    public void onRecalculateRequested() {
        // Closes the arrival panel, gives audio feedback, shows the recalculating message, then
        // clears routeAccepted so onRouteRequest skips its spinner and onRouteLoaded skips the
        // floor dialog, and only then restarts the route.
        DebugLog.debug(TAG, "Recalculate the route requested by user!");
        if (navigator != null) {
            navigator.hideArrivalPanel();
        }
        // give some response to user if sound is enabled
        if (NavigationSoundPlayer.getInstance(this).isEnabled()) {
            playStartSound();
        }
        mapFragment.showLoading(getString(Strings.recalculating_route));

        // skip the floor difference dialog for the recalculated route
        routeAccepted = false;
        recalculateRequested = true;
        recalculateRoute();
    }

    // -------------------------------------------------------------------------
    // Navigation callbacks
    // -------------------------------------------------------------------------
    // called when the user deviates from the route
    @Override
    public void onDeviation() {
        // Three outcomes: with recalculation disabled the deviation is ignored; with the prompt
        // enabled the panel asks the user; otherwise a new route is requested automatically, but
        // only while routeAccepted is true. Because onRecalculateRequested clears that flag until
        // the route loads or fails, further deviations during a pending recalculation do not start
        // another.
        DebugLog.debug(TAG, "User has been deviating navigation.");
        if (!AppConfig.getConfig().isRecalculationEnabled()) {
            DebugLog.debug(TAG, "app config doesnt allow deviation. setting ignore to true");
            mapFragment.ignoreDeviation();
        } else if (AppConfig.getConfig().isDeviationPromptEnabled()) {

            navigator.showArrivalPanel(this);
        } else if (routeAccepted) {
            onRecalculateRequested();
        }

        // The deviation is logged only while a route is running.
        if (mapFragment.isNavigationRunning()) {
            AppConfig.analytics.logEvent("DEVIATE");
        }
    }

    /**
     * Callback called when the user wants to finish the current navigation.
     */
    @Override
    public void onRouteStart() {
        // Stops with the back-press reason, so the rating dialog can follow; stopNavigation has
        // already logged the event once with its reason.
        DebugLog.debug(TAG, "Stop Navigation.");
        // stop navigation
        stopNavigation(ExitReason.BACK_PRESSED);
        //logging
        AppConfig.analytics.logEvent("STOP_NAVIGATION");
    }

    @Override
    public void onRouteLoaded(double offset, double confidence, boolean nearbyRequest, NavigationPath navPath) {
        // Retry count, spinner, route UI, status bar, map padding of 50 and locate margin of 100
        // are set before the route is handed to the navigator, with the source name or null.
        DebugLog.debug(TAG, "Finish loading route.");
        // reset retry count
        retryCount = 0;
        // dismiss progress view
        searchProgress.setVisibility(View.GONE);
        showRouteUi();
        setStatusBarColor(Colors.status_bar_navigation);
        // Set a padding on the bottom of the map.
        if (mapFragment.overlayController != null)
            mapFragment.overlayController.setPadding(0, 0, 0, 50);

        mapFragment.setLocateButtonMargins(0, 0, 0, 100);

        navigator.showRoute(navPath, sourcePoi != null ? sourcePoi.getName() : null);

        //logging
        AppConfig.analytics.logEvent("FINISHED_LOADING_ROUTE");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recalculation the flag is restored and the floor dialog skipped; in every other
        // case the dialog is offered once, with the offset, confidence and the destination's level
        // and building.
        if (!routeAccepted) {
            routeAccepted = true;
        } else {
            String tag = FloorDiffDialog.TAG;
            // avoid showing the dialog twice
            if (fragmentManager.findFragmentByTag(tag) == null) {
                // When the floor dialog reports completion, reachedDestinationCallback re-centers
                // on the user unless the source came from search.
                FloorDiffDialog.FloorDiffListener floorListener = this::reachedDestinationCallback;
                FloorDiffDialog.newInstance(floorListener, offset, confidence, nearbyRequest, navPath.destination.level,
                        navPath.destination.buildingId).show(fragmentManager, tag);

            }
        }
    }

    /**
     * A route whose start was chosen in search does not re-center, so the map keeps its place.
     */
    private void reachedDestinationCallback() {
        if (!sourceFromSearch) {
            mapFragment.locateUser(MapFragment.LocateTrigger.APP_TRIGGERED);
        }
    }

    /**
     * Opens the system location settings; when the user changes them, providerReceiver refreshes
     * the permission bar.
     */
    public void enableLocationClicked(View v) {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Callback called when we couldn't load up the route. This could happen from a lack of service
     * or connectivity.
     */
    @Override
    public void onRouteError(int error) {
        // Error codes: 1 and 2 mean connectivity, 3 location unavailable (the navigator also
        // resumes), 4 location service error (counted), and any other code shows nothing.
        DebugLog.debug(TAG, "Failed loading route. error code is " + error);
        searchProgress.setVisibility(View.GONE);
        // routeAccepted is restored only while fewer than three service errors have been counted.
        // With retryCount at 3, a failed recalculation leaves it false, so automatic recalculation
        // on deviation stays off and the next loaded route skips the floor dialog.
        if (!routeAccepted && retryCount < 3) {
            routeAccepted = true;
        }
        switch (error) {
            case 1:
            case 2:
                MessageToast.makeText(this, Strings.error_connectivity, Toast.LENGTH_LONG).show();
                logRouteError("CONNECTIVITY");
                break;
            case 3:
                navigator.onResume();
                MessageToast.makeText(this, Strings.error_location_unavailable, Toast.LENGTH_SHORT).show();
                logRouteError("LOCATION_UNAVAILABLE");
                break;
            case 4:
                MessageToast.makeText(this, Strings.error_location_service, Toast.LENGTH_LONG).show();
                logRouteError("LOCATION_SERVICE_ERROR");
                // Incremented after the check above, so the fourth consecutive service error is
                // the first one that leaves routeAccepted unchanged.
                ++retryCount;
                break;
            default:
                break;
        }


        // Without a running route the failure ends navigation, with no rating dialog because of
        // the reason, and the navigator is destroyed.
        if (!mapFragment.isNavigationRunning()) {
            stopNavigation(ExitReason.FAILED_LOADING_ROUTE);
            navigator.onDestroy();
            if (navigationPanel.getVisibility() != View.VISIBLE) {
                new PlanePoint(destinationPoi.longitude, destinationPoi.latitude);
                // Needs a loaded building; the destination's latitude and longitude are converted
                // to plan coordinates on the floor named by its level, then fed to the fragment as
                // a location update from the controller's current source.
                if (mapFragment != null && mapFragment.indoorService != null && mapFragment.indoorService.isBuildingLoaded()) {
                    // show the user at the destination
                    FloorId floorId = new FloorId(String.valueOf(destinationPoi.level));
                    GeoPoint gpsPos = new GeoPoint(destinationPoi.latitude, destinationPoi.longitude, floorId);
                    FloorPlan floor = mapFragment.indoorService.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(destinationPoi.level)));
                    Coordinate point = floor.toCoordinate(gpsPos);
                    MapLocation cu = new MapLocation(new PointF((float) point.x, (float) point.y), destinationPoi.level, 0.0F, Axis.NONE);
                    mapFragment.onLocationUpdate(cu, true, AppConfig.getNavigationController().getLocationSource());
                }
            }
        }
    }

    /**
     * Called when the destination is reached; plays the arrival sound and shows the confirm dialog.
     */
    @Override
    public void onArrived() {
        // The UI is reset before the sound and dialog, so the confirm dialog appears over the
        // plain map.
        DebugLog.debug(TAG, "Finish Navigation.");

        resetNavigationUi();

        // give some response to user
        if (NavigationSoundPlayer.getInstance(this).isEnabled()) {
            // The arrival phrase is played only when sound is on.
            RoutingInstructions navInstructions = new RoutingInstructions(getString(Strings.instruction_arrived), this.getApplicationContext());
            navInstructions.playInstructionsSounds(this.getApplicationContext());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = ConfirmDialog.TAG;
        // avoid showing the dialog twice
        if (fragmentManager.findFragmentByTag(tag) == null) {
            // The tag check stops a second confirm dialog; its callback only records the arrival.
            ConfirmDialog.newInstance(() -> reachedDestination()).show(fragmentManager, tag);
        }
    }

    /*
     * Launch the provided back button event
     */
    public void superBackPressed() {
        // Invoke the default behavior.
        super.onBackPressed();
    }

    @Override
    public void onRouteRequest() {
        // The overlay is faded out and the destination shown for every request, but the spinner
        // appears only when routeAccepted is true; during a user recalculation
        // mapFragment.showLoading covers that role.
        DebugLog.debug(TAG, "Start loading route.");
        progressView.setVisibility(View.GONE);
        fadeOutOverlay();
        // set the target location
        navigator.showDestination(destinationPoi);
        if (routeAccepted) {
            if (searchProgress == null) {
                searchProgress = findViewById(Ids.search_progress);
            }
            searchProgress.setVisibility(View.VISIBLE);
        }
        // log action
        AppConfig.analytics.logEvent("START_LOADING_ROUTE");
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void onRouteUpdated() {
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void onNavigationReset() {
    }

    /**
     * Shown by hideRouteViews; hidden again by showRouteUi and onRouteRequest.
     */
    private void showLoadingView() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignored
    }

    /**
     * setListener(null) removes the end listener that fadeOutOverlay set on the same animator;
     * without it, the end of this fade-in would hide the overlay again.
     */
    private void fadeInOverlay() {
        // Fade in the overlay
        loadingOverlay.setAlpha(0f);
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.animate().alpha(1f).setDuration(animationDuration).setListener(null);
    }

    /**
     * The overlay starts fully opaque and visible so the fade is seen from full strength; at the
     * end it is set to GONE.
     */
    private void fadeOutOverlay() {
        // Fade out the overlay
        loadingOverlay.setAlpha(1f);
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.animate().alpha(0f).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (!animator.isRunning()) {
                    loadingOverlay.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Every route error is logged under one event name, with the cause as its detail.
     */
    private void logRouteError(String error) {
        AppConfig.analytics.logError("ERROR_LOADING_ROUTE", error);
    }

    // why navigation was stopped
    public enum ExitReason {
        /**
         * Why navigation stopped; logged by stopNavigation, and FAILED_LOADING_ROUTE also prevents
         * the rating dialog.
         */
        FAILED_LOADING_ROUTE,
        BACK_PRESSED,
        MENU_OPTION
    }

    @Override
    public void onBackPressed() {
        // Idle screen: exit, with or without confirmation depending on configuration; while a
        // route loads or runs, the dialog offers to stop navigation instead of leaving. The direct
        // exit path stops the service but does not touch Wi-Fi or Bluetooth.
        if (!mapFragment.isNavigationLoading() && !mapFragment.isNavigationRunning()) {
            if (AppConfig.getConfig().isExitWithoutConfirm()) {
                stopIndoorService();
                superBackPressed();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, Styles.dialog_theme);
            builder.setMessage(Strings.exit_message).setTitle(Strings.exit_title);

            builder.setPositiveButton(Strings.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // stop the indoor service and turn off wifi and bluetooth if these are being managed
                    stopIndoorService();
                    AppConfig.analytics.logEvent("EXIT");
                    // Bluetooth and Wi-Fi are switched off only when the corresponding managed
                    // flag has been set.
                    if (bluetoothManaged) {
                        disableBluetooth();
                    }
                    if (wifiManaged) {
                        disableWifi();
                    }
                    superBackPressed();
                }

                // turns off bluetooth only if permission is granted
                private void disableBluetooth() {
                    // The adapter is touched only when the Bluetooth permissions are held.
                    if (BluetoothPermissions.hasBluetoothPermissions(MapActivity.this)) {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        mBluetoothAdapter.disable();
                    }
                }

                private void disableWifi() {
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiManager.setWifiEnabled(false);
                }
            });
            builder.setNegativeButton(Strings.no, MapActivity::ignoreDialog);
            builder.create().show();
        } else {
            // The stop-navigation dialog uses the same theme as the exit dialog; confirming it
            // calls onExitConfirmed.
            getSupportFragmentManager();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, Styles.dialog_theme);
            builder.setMessage(Strings.stop_navigation_message)
                    .setTitle(Strings.stop_navigation_title);

            builder.setPositiveButton(Strings.yes, this::onExitConfirmed);
            builder.setNegativeButton(Strings.cancel, MapActivity::onExitCancelled);
            builder.create().show();
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        // A local copy is read once, so the null check and the call use the same scanner.
        BeaconScanner scanner = beaconManager;
        if (scanner != null) {
            scanner.startMonitoring();
        }
    }

    /**
     * Handle on click events for the UI
     *
     * @param v - view
     */
    @Override
    public void onClick(View v) {
        // Case labels need compile-time constant ids. Only the menu and search buttons are
        // handled; other views do nothing.
        switch (v.getId()) {
            // open the overflow menu
            case Ids.menu_button:
                overflowMenu.show();
                break;
            case Ids.search_button:
                startSearchActivity();
                break;
        }
    }

    /**
     * Handles creation of the activity and populates the map fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order: package name, layout, status bar, fragment lookup, navigator creation, toolbar
        // setup, launch toasts, audio stream, sensors, and last the intent, which needs the
        // fragment and navigator to exist.
        DebugLog.debug(TAG, "create MapActivity");
        super.onCreate(savedInstanceState);

        // the search and store intents go to this app's package
        setPackageName(getPackageName());

        // Set the xml file to display
        setContentView(Layouts.activity_map);

        // override the status bar color
        setStatusBarColor(Colors.status_bar_default);

        // get the map fragment
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(Ids.map_fragment);

        // assign navigation view
        navigator = AppConfig.getConfig().createNavigationView(this, this);

        setupToolbar();

        // Messages passed at launch are shown once as toasts when the activity is created.
        if (getIntent().hasExtra(EXTRA_IS_TURN_ON_WIFI)) {
            String msg = getIntent().getStringExtra(EXTRA_IS_TURN_ON_WIFI);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        if (getIntent().hasExtra(EXTRA_IS_TURN_ON_BLUETOOTH)) {
            String msg = getIntent().getStringExtra(EXTRA_IS_TURN_ON_BLUETOOTH);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }

        configureAudioStream();
        // The sensors are fetched here and registered in onResume; getDefaultSensor returns null
        // on a device without that sensor.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // start navigating if launched with the navigate action
        Intent intent = getIntent();
        // At creation the navigate and show-on-map actions are handled; later requests reach
        // handleIntent through onNewIntent.
        if (intent != null && (ACTION_NAVIGATE.equals(intent.getAction()) || ACTION_SHOW_ON_MAP.equals(intent.getAction()))) {
            // A deep link at launch is handled by onStart instead, and later intents come through
            // onNewIntent.
            handleIntent(intent);
        }
    }


    // --------------------------------------------------------------------------------------------
    // METHODS: implementation of interface: OnMenuItemClickListener
    // --------------------------------------------------------------------------------------------
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each item returns true once handled; an id with no branch throws
        // IllegalArgumentException.
        int menuId = item.getItemId();
        if (menuId == Ids.action_floor_up) {
            mapFragment.floorUp();
            return true;
        } else if (menuId == Ids.action_floor_down) {
            mapFragment.floorDown();
            return true;
        } else if (menuId == Ids.action_about) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            AppConfig.analytics.logEvent("ABOUT");
            return true;
        } else if (menuId == Ids.action_stop) {

            // Stopping from the menu uses its own reason, so the rating dialog can follow a long
            // route.
            AppConfig.analytics.logEvent("STOP");
            stopNavigation(ExitReason.MENU_OPTION);
            return true;
        } else if (menuId == Ids.action_recalculate) {

            recalculateRoute();
            return true;
        } else if (menuId == Ids.action_search) {

            startSearchActivity();
            AppConfig.analytics.logEvent("SEARCH");
            return true;
        } else if (menuId == Ids.action_restart) {

            // The session flag is cleared before and after the restart, and the navigation panel
            // is made visible; the restart is skipped when the fragment or its service is missing.
            if (mapFragment != null && mapFragment.indoorService != null) {
                MapActivity.sessionActive = false;
                if (navigationPanel == null) {
                    navigationPanel = findViewById(Ids.navigation_panel);
                }
                navigationPanel.setVisibility(View.VISIBLE);
                mapFragment.restartIndoorService();
                MapActivity.sessionActive = false;
            }
            AppConfig.analytics.logEvent("RESTART");
            return true;
        } else if (menuId == Ids.action_use_scrolling) {

            // The toast shows the value that toggleScrolling returns.
            Toast.makeText(this, "use scrolling is " + mapFragment.toggleScrolling(), Toast.LENGTH_SHORT).show();

            return true;
        } else if (menuId == Ids.action_email_log) {

            // get the log file
            File logFile = new File(Environment.getExternalStorageDirectory(), "logcat.txt");
            // The log is dumped to external storage, and waitFor blocks until logcat has finished
            // writing the file before it is attached.
            try {
                Runtime.getRuntime().exec(
                        new String[]{"logcat", "-d", "-f", logFile.getAbsolutePath()}).waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            // send the log file by email
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@mail.example"});
            i.putExtra(Intent.EXTRA_STREAM, logFile.getAbsolutePath());
            i.putExtra(Intent.EXTRA_SUBJECT, "EasyDizi Log File");
            startActivity(Intent.createChooser(i, "Send email..."));
            return true;
        } else if (menuId == Ids.action_settings) {

            // The settings screen is opened with request code 0 and no transition animation.
            startActivityForResult(new Intent(getApplicationContext(), SettingsActivity.class), 0);
            overridePendingTransition(0, 0);
            return true;
        } else if (menuId == Ids.action_download_maps) {

            // The download item asks the fragment to reload the maps.
            mapFragment.reloadMapForHeading();
            AppConfig.analytics.logEvent("DOWNLOAD_MAPS");
            return true;
        }
        throw new IllegalArgumentException(String.format("Menu does not support action for view: %d", menuId));
    }

    public void requestBluetoothPermissionClicked(View view) {
        // These runtime permissions exist only from Android 12 (S); on older versions the tap does
        // nothing and no request time is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothRequestTime = System.currentTimeMillis();
            String[] permissions = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
            bluetoothPermissionLauncher.launch(permissions);
        }
    }

    public void requestLocationPermissionClicked(View view) {
        // The tap time is stored before the request so onLocationPermissionResult can apply the
        // 500 ms window.
        locationRequestTime = System.currentTimeMillis();
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        locationPermissionLauncher.launch(permissions);
    }

    /**
     * Moves the map to a point selected from the route list.
     *
     * @param routePoint the point calculated from the route
     */
    @Override
    public void onRecenterRequested() {
        // Re-centering marked as user-triggered; other calls in this class use APP_TRIGGERED.
        mapFragment.locateUser(MapFragment.LocateTrigger.USER_TRIGGERED);
    }

    @Override
    public void onInstructionSelected(NavigationPoint routePoint) {
        // In debug mode the chosen instruction is shown as a toast before the map moves to that
        // point and the list closes.
        if (AppConfig.debugMode) {
            Toast.makeText(this, routePoint.instructions.instructionsText, Toast.LENGTH_SHORT).show();
        }
        mapFragment.navigateToPoint(routePoint, false);
        navigator.hideRouteList();

    }

    private void playStartSound() {
        // Played when a recalculation starts and sound is enabled.
        RoutingInstructions navInstructions = new RoutingInstructions(getString(Strings.instruction_recalculate), this.getApplicationContext());
        navInstructions.playInstructionsSounds(this.getApplicationContext());
    }

    /**
     * Assigned in onCreate; registered and unregistered in onResume, onPause and onSensorChanged.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magneticField;
    /**
     * Buffers reused on every sensor event, so no array is allocated per reading.
     */
    private final float[] gravityValues = new float[3];
    private final float[] geomagneticValues = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationValues = new float[3];
    /**
     * Both flags must be true, meaning at least one reading of each sensor has arrived, before a
     * rotation matrix can be computed.
     */
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // see if we have an active floor plan
        if (mapFragment == null) return;
        FloorPlanSet building = mapFragment.getBuildingInfo();
        if (building == null) return;

        // check for the last update time;
        if (!isUpdateDue()) return;

        // The heading time is marked before the location check, so even an event dropped for lack
        // of a location restarts the throttle window.
        AppConfig.getNavigationController().markHeadingTime();
        if (AppConfig.getNavigationController().getLastLocation() == null)
            return;

        // the indoor positioning system provides the heading
        if (AppConfig.getNavigationController().getHeadingSource() == HeadingSource.IPS) {
            // Unregister the sensor listeners since they are no longer needed
            if (sensorManager != null) {
                // Once the positioning system supplies headings the compass is no longer needed;
                // the listeners come back on the next resume.
                sensorManager.unregisterListener(this, accelerometer);
                sensorManager.unregisterListener(this, magneticField);
            }
            return;
        }
        // The floor of the last known location selects the plan whose bearing rotates the heading.
        int currentFloor = AppConfig.getNavigationController().getLastLocation().floor;

        // see if we have info on the floor
        FloorPlan info = building.getFloorPlan(new FloorId(String.valueOf(currentFloor)));
        if (info == null) {
            DebugLog.debug(TAG, "floor infor is null");
            return;
        }
        // Each sensor's values are copied into its own buffer, so the latest reading of the other
        // sensor is kept for the next computation.
        Sensor sensor = event.sensor;
        if (sensor == accelerometer) {
            System.arraycopy(event.values, 0, gravityValues, 0, event.values.length);
            hasGravity = true;
        } else if (sensor == magneticField) {
            System.arraycopy(event.values, 0, geomagneticValues, 0, event.values.length);
            hasGeomagnetic = true;
        }

        if (hasGravity && hasGeomagnetic) {
            // A heading is computed only on accelerometer events, so magnetometer readings only
            // refresh their buffer.
            if (event.sensor == accelerometer) {
                SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, geomagneticValues);
                SensorManager.getOrientation(rotationMatrix, orientationValues);
                // Azimuth in degrees, wrapped into 0 to 360: an orientation of -1.5708 rad gives
                // -90, plus 360 is 270, and 270 modulo 360 stays 270.
                float azimuth = (float) (Math.toDegrees(orientationValues[0]) + 360.0) % 360.0F;
                // heading relative to the floor plan
                Heading heading = new Heading(PointMath.normalizeAngle(azimuth - info.getBearing()));
                // Marked as a compass heading, so the controller can tell it apart from headings
                // supplied by the positioning system.
                AppConfig.getNavigationController().updateHeading(heading, HeadingSource.COMPASS);

            }

        }
    }

}
