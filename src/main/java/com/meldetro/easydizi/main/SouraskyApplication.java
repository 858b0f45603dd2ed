/*
 * Configures the app for one venue. At startup it installs the map version manager, initializes
 * the Facebook SDK and chains a crash handler that starts SendErrorActivity. All other methods
 * answer BaseApplication's configuration queries with fixed constants, string resources or small
 * lazily built maps, and many ignore their Context argument. The search screen checks the
 * choose-source action and calls loadPois, and this class supplies both of them. Runtime inputs
 * are few: AppConfig.isStaging, isBleMode and AboutActivity.checked decide the API host and the
 * map id.
 */
package com.meldetro.easydizi.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;

import base.BaseApplication;

import app.config.AppConfig;

import com.google.android.gms.maps.model.LatLng;
import com.meldetro.dizinav.app.AboutActivity;
import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.souraski.R;

import app.indoormap.IndoorMapVersionManager;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.facebook.appevents.AppEventsLogger;

import app.navigation.ui.NavigationInstructionsView;
import app.navigation.ui.NavigationView;

import app.poi.BasePoiLoader;
import app.poi.PoiLoader;

import app.navigation.DebugLog;
import geo.GeoPoint;

public class SouraskyApplication extends BaseApplication {

    private static Context instance;
    Map<Integer, Integer> levelIdentityMap;
    private Map<Integer, Integer> levelIdentityMapCache;

    // region Android Lifecycle Methods

    @Override
    public void onCreate() {
        super.onCreate();
        // A static reference to the application context, set once at creation.
        instance = this;

        AppConfig.setMapVersionManager(new IndoorMapVersionManager());

        // The application id must be set before fullyInitialize, because initialization uses it.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        FacebookSdk.fullyInitialize();

        // Starts logging app activation events once the SDK is initialized.
        AppEventsLogger.activateApp(this);

        // A crash is reported by SendErrorActivity (in its own process) before the platform's handler ends this one.
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured first, so the new one can chain to it. The
        // crash screen is started from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is needed, and it gets the full stack trace as text. If no
        // previous handler exists, only the crash screen is started.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            startActivity(new Intent(this, SendErrorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("stacktrace", Log.getStackTraceString(e)));
            if (platform != null) {
                platform.uncaughtException(thread, e);
            }
        });
    }

    // endregion

    // region POI Stuff

    @Override
    public void loadPois(Context context, Object listener) {
        // The listener is cast to BasePoiLoader.LoadListener, so any other type throws
        // ClassCastException. The search screen passes itself and then gets onSuccess or onError.
        new PoiLoader(context, (BasePoiLoader.LoadListener) listener).start();
    }

    // endregion

    // region App State Stuff

    @Override
    public boolean isBleEnabled(Context context) {
        // Ignores the context and reports the base class's BLE mode.
        return isBleMode();
    }

    // endregion

    // region Texts & Strings

    @Override
    public CharSequence getVenueName(Context context) {
        return context.getString(R.string.venue_name_long);
    }

    @Override
    public String getNavigationBeginMessage(Context context) {
        return context.getString(R.string.alert_navigation_begin_message);
    }

    @Override
    public String getDestinationMessage(Context context, String poiTitle) {
        // The title sits between two strings with a blank line before the second. For example, the
        // title "X" gives the destination text, a space, "X", two line breaks, then the
        // follow-route text.
        return context.getString(R.string.str_destination_is) + " " + poiTitle + "\n\n" +
                context.getString(R.string.str_follow_route_and_instructions);
    }

    // endregion

    // region Navigation Stuff

    @Override
    public NavigationView createNavigationView(Context context, MapActivity mapActivity) {
        return new NavigationInstructionsView(context, mapActivity);
    }

    @Override
    public int getExtendedRange() {
        // Twice the base range: 2 × 1200 = 2400.
        return getBaseRange() * 2;
    }

    @Override
    public PointF getMapImageSize() {
        return new PointF(2800.0f, 1500.0f);
    }

    // endregion

    // region Server Stuff

    @Override
    public String getApiBaseUrl() {
        // The staging flag picks the staging host; otherwise the production host is returned. The
        // trailing slash appears in both.
        if (AppConfig.isStaging) {
            return "https://api-staging.example/";
        }
        return "https://api.example/";
    }

    // endregion

    // region Configuration & Behaviour Flags

    @Override
    public boolean isTestVenue() {
        // These flags are fixed at build time. Nothing in them reads runtime state, so turning a
        // feature on or off means changing the returned constant.
        return false;
    }

    @Override
    public boolean isSimulationEnabled() {
        return false;
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public boolean isCompassModeEnabled() {
        return false;
    }

    @Override
    public boolean isParkingEnabled() {
        return false;
    }

    @Override
    public boolean isOfflineModeEnabled() {
        return false;
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    public boolean isPoiDetailsEnabled() {
        return true;
    }

    @Override
    public boolean isShareEnabled() {
        return true;
    }

    @Override
    public boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public boolean isVoiceSearchEnabled() {
        return true;
    }

    @Override
    public boolean isMapRotationEnabled() {
        return true;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    public boolean isLocateButtonEnabled() {
        return true;
    }

    @Override
    public boolean isArrivalAlertEnabled() {
        return true;
    }

    @Override
    public boolean isFloorPickerEnabled() {
        return true;
    }

    @Override
    public boolean isRecalculationEnabled() {
        return true;
    }

    @Override
    public boolean isHistoryEnabled() {
        return true;
    }

    @Override
    public boolean isCategoriesEnabled() {
        return true;
    }

    @Override
    public boolean isHeadingUpEnabled() {
        return false;
    }

    @Override
    public boolean isRouteAnimationEnabled() {
        return true;
    }

    @Override
    public boolean isIndoorOnly() {
        return false;
    }

    @Override
    public boolean isMockLocationEnabled() {
        return false;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    // endregion

    // region General Navigation

    @Override
    public String getStagingBaseUrl() {
        return "https://api-staging.example/";
    }

    @Override
    public String getStagingApiUrl() {
        return "https://api-staging.example/";
    }

    // endregion

    // region Map Related Stuff

    @Override
    public List<String> getFloorIds() {
        // A new mutable list on each call, so a caller can change it without affecting others. The
        // order is as written, not sorted, and "99" also serves as the default floor id.
        return new ArrayList<>(Arrays.asList("0", "99", "-1", "-2", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"));
    }

    @Override
    public String getMapImageFileFormat() {
        // One %s slot. For example, formatting with "-1" gives "map_99_-1.jpg".
        return "map_99_%s.jpg";
    }

    @Override
    public String getStagingServerUrl() {
        return "https://api-staging.example";
    }

    @Override
    public GeoPoint getVenueLocation() {
        // A fixed coordinate that getPresetLocations reuses for one of its entries.
        return new GeoPoint(32.075429, 34.775139);
    }

    @Override
    public int getLevelOffset() {
        return 0;
    }

    @Override
    public Map<Integer, Integer> getLevelIdentityMap() {
        // Built lazily on the first call and then reused, so every caller shares one instance.
        // Each level from -5 to 20 maps to itself, 26 entries in all. A level outside that range
        // gets null from get.
        if (levelIdentityMap == null) {
            levelIdentityMap = new HashMap<>();

            levelIdentityMap.put(-5, -5);
            levelIdentityMap.put(-4, -4);
            levelIdentityMap.put(-3, -3);
            levelIdentityMap.put(-2, -2);
            levelIdentityMap.put(-1, -1);
            levelIdentityMap.put(0, 0);
            levelIdentityMap.put(1, 1);
            levelIdentityMap.put(2, 2);
            levelIdentityMap.put(3, 3);
            levelIdentityMap.put(4, 4);
            levelIdentityMap.put(5, 5);
            levelIdentityMap.put(6, 6);
            levelIdentityMap.put(7, 7);
            levelIdentityMap.put(8, 8);
            levelIdentityMap.put(9, 9);
            levelIdentityMap.put(10, 10);
            levelIdentityMap.put(11, 11);
            levelIdentityMap.put(12, 12);
            levelIdentityMap.put(13, 13);
            levelIdentityMap.put(14, 14);
            levelIdentityMap.put(15, 15);
            levelIdentityMap.put(16, 16);
            levelIdentityMap.put(17, 17);
            levelIdentityMap.put(18, 18);
            levelIdentityMap.put(19, 19);
            levelIdentityMap.put(20, 20);
        }

        return levelIdentityMap;
    }

    @Override
    public Map<Integer, Integer> getFloorIdentityMap() {
        // Same contents as getLevelIdentityMap, but a separate instance in its own field, so a
        // change to one map does not show in the other.
        if (levelIdentityMapCache == null) {
            levelIdentityMapCache = new HashMap<>();

            levelIdentityMapCache.put(-5, -5);
            levelIdentityMapCache.put(-4, -4);
            levelIdentityMapCache.put(-3, -3);
            levelIdentityMapCache.put(-2, -2);
            levelIdentityMapCache.put(-1, -1);
            levelIdentityMapCache.put(0, 0);
            levelIdentityMapCache.put(1, 1);
            levelIdentityMapCache.put(2, 2);
            levelIdentityMapCache.put(3, 3);
            levelIdentityMapCache.put(4, 4);
            levelIdentityMapCache.put(5, 5);
            levelIdentityMapCache.put(6, 6);
            levelIdentityMapCache.put(7, 7);
            levelIdentityMapCache.put(8, 8);
            levelIdentityMapCache.put(9, 9);
            levelIdentityMapCache.put(10, 10);
            levelIdentityMapCache.put(11, 11);
            levelIdentityMapCache.put(12, 12);
            levelIdentityMapCache.put(13, 13);
            levelIdentityMapCache.put(14, 14);
            levelIdentityMapCache.put(15, 15);
            levelIdentityMapCache.put(16, 16);
            levelIdentityMapCache.put(17, 17);
            levelIdentityMapCache.put(18, 18);
            levelIdentityMapCache.put(19, 19);
            levelIdentityMapCache.put(20, 20);
        }

        return levelIdentityMapCache;
    }

    @Override
    public String getSenionMapId() {
        String senionMapIdentifier;

        // Staging wins over BLE mode, and BLE mode wins over the default. The checked flag then
        // overrides all three with the second staging id, and the result is logged on every call.
        if (AppConfig.isStaging) {
            senionMapIdentifier = getResources().getString(R.string.senionlab_map_id_staging);
        } else if (isBleMode()) {
            senionMapIdentifier = getResources().getString(R.string.senionlab_map_id_ble);
        } else {
            senionMapIdentifier = getResources().getString(R.string.senionlab_map_id);
        }

        if (AboutActivity.checked) {
            senionMapIdentifier = getResources().getString(R.string.senionlab_map_id_staging2);
        }

        DebugLog.debugFormat("SouraskyApplication", "mapId - %s", senionMapIdentifier);
        return senionMapIdentifier;
    }

    @Override
    public String getPoiDetailsActivityClassName() {
        // Returned as class names, so callers can start these screens by name.
        return POIDetailsActivity.class.getName();
    }

    @Override
    public String getSearchActivityClassName() {
        return SearchActivity.class.getName();
    }

    @Override
    public int getRerouteDistance() {
        return 600;
    }

    @Override
    public int getEntranceFloor() {
        return 0;
    }

    @Override
    public String getDefaultFloorId() {
        return "99";
    }

    @Override
    public String getVenueKey() {
        return "souraski";
    }

    @Override
    public String getPoiIdKey() {
        return "poiId";
    }

    @Override
    public String getChooseSourcePoiAction() {
        // The intent action that makes the search screen open in start point mode.
        return "com.example.guide.main.actions.ACTION_CHOOSE_SOURCE_POI";
    }

    @Override
    public String getLanguageCode() {
        return "he";
    }

    @Override
    public String getFontFileName() {
        return "almoni.otf";
    }

    @Override
    public int getLocateUserIconRes() {
        return R.drawable.ic_action_locate_user;
    }

    // endregion

    // region Numeric Settings

    @Override
    public double getNorthOffset() {
        return 0.0;
    }

    @Override
    public float getMarkerAlpha() {
        return 0.65f;
    }

    @Override
    public float getMaxAccuracy() {
        return 40.0f;
    }

    @Override
    public float getAnimationSpeed() {
        return 30.0f;
    }

    @Override
    public double getMaxWalkingDistance() {
        return 600.0;
    }

    @Override
    public long getMaxRetries() {
        return 4L;
    }

    @Override
    public float getInactiveFloorAlpha() {
        return 0.3f;
    }

    @Override
    public float getMapScale() {
        return 1.0f;
    }

    @Override
    public int getNavigationZoom() {
        return 16;
    }

    @Override
    public float getDefaultZoom() {
        return 14.0f;
    }

    @Override
    public int getDefaultFloorIndex() {
        return 0;
    }

    @Override
    public int getMapPaddingRight() {
        return 0;
    }

    @Override
    public int getLocationTimeout() {
        // 60 × 1000 = 60000.
        return 60 * 1000;
    }

    @Override
    public int getMaxHistoryItems() {
        // Caps the number of history items at five.
        return 5;
    }

    @Override
    public long getRerouteDelay() {
        return 4000L;
    }

    @Override
    public long getFloorChangeDelay() {
        return 1100L;
    }

    @Override
    public long getLocationUpdateInterval() {
        return 15000L;
    }

    @Override
    public int getMinSearchLength() {
        // One character is enough to search, matching the search screen's non-empty check.
        return 1;
    }

    @Override
    public int getMapPaddingTop() {
        return 0;
    }

    @Override
    public float getRouteLineWidth() {
        return 4.0f;
    }

    @Override
    public int getCameraAnimationDuration() {
        return 750;
    }

    @Override
    public int getMapPaddingBottom() {
        return 0;
    }

    @Override
    public int getFloorChangeThreshold() {
        return 2;
    }

    @Override
    public int getLocationSmoothingWindow() {
        return 4;
    }

    @Override
    public int getBaseRange() {
        return 1200;
    }

    @Override
    public double getArrivalDistance() {
        return 7.5;
    }

    @Override
    public float getPathStrokeWidth() {
        return 4.0f;
    }

    @Override
    public int getMapPaddingLeft() {
        return 0;
    }

    @Override
    public int getInitialCategoryIndex() {
        return 0;
    }

    @Override
    public int getMarkerRotation() {
        return 90;
    }

    @Override
    public int getMapBearing() {
        return 270;
    }

    @Override
    public double getSnapDistance() {
        return 2.5;
    }

    @Override
    public int getNoFloorValue() {
        return -1;
    }

    @Override
    public float getMaxLocationAccuracy() {
        return 100.0f;
    }

    @Override
    public int getMinZoom() {
        return 12;
    }

    // endregion

    // region Colors

    @Override
    public int getPrimaryColor() {
        // A six-digit hex color parses to a fully opaque ARGB int.
        return Color.parseColor("#44728f");
    }

    // endregion

    // region Location & Poi Services Configuration

    @Override
    public HashMap<String, LatLng> getPresetLocations() {
        // A new map on each call, so HashMap iteration order is undefined. The venue entry is
        // built from getVenueLocation through AppConfig, and the other two are fixed coordinates.
        HashMap<String, LatLng> hashMap = new HashMap<>();
        hashMap.put("Office", new LatLng(47.039944, 28.857252));
        hashMap.put("Sourasky", new LatLng(AppConfig.getConfig().getVenueLocation().getLatitude(),
                AppConfig.getConfig().getVenueLocation().getLongitude()));
        hashMap.put("Home", new LatLng(32.0796464, 34.7760415));
        return hashMap;
    }

    @Override
    public LatLng getVenueLatLng() {
        // Read from string resources, not from getVenueLocation. A resource that is not a valid
        // number makes Double.parseDouble throw NumberFormatException.
        return new LatLng(Double.parseDouble(getApplicationContext().getString(R.string.venue_coordinate_lat)),
                Double.parseDouble(getApplicationContext().getString(R.string.venue_coordinate_lng)));
    }

    // endregion

}
