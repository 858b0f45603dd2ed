package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.meldetro.dizinav.service.IndoorLocationService;
import com.meldetro.dizinav.widget.MapVersionStore;

import java.util.Collections;
import java.util.List;

import app.navigation.AnalyticsSink;
import app.navigation.NavigationController;
import app.network.ApiClient;
import app.network.ServerUrl;
import settings.SdkConfig;
import util.AnalyticsLogger;

/**
 * The app's configuration hub: the venue contract (the Application, a SdkConfig), the server
 * addresses, the location state (NavigationController) and the analytics sink. The Application
 * calls init in onCreate, before any class that reads it in a static initialiser loads.
 */
public class AppConfig {

    /** Default SharedPreferences key whose value replaces the scheme and host of every address. */
    public static final String SERVER_URL_KEY = ServerUrl.KEY;

    public static boolean debug;
    public static boolean debugMode;
    public static boolean debugEnabled;
    public static boolean isStaging;
    public static boolean indoorActive;
    public static boolean showExtraSettings;
    public static boolean useAlternateServer;
    public static long startTime;
    public static long launchTime = System.currentTimeMillis();

    public static final AnalyticsLogger analytics = new AnalyticsLogger();

    private static final AppConfig instance = new AppConfig();
    private static SdkConfig config;
    private static Context context;
    private static NavigationController navigationController;
    private static MapVersionStore mapVersionManager;
    private static int resumedActivities;

    public static void init(Context appContext, SdkConfig sdkConfig, AnalyticsSink analyticsSink) {
        context = appContext;
        config = sdkConfig;
        analytics.setSink(analyticsSink);
        ApiClient.setBaseUrl(instance.getServerUrl());
        // gps, beacons ("orphan") and indoor positioning; thresholds as NavigationController reads them
        navigationController = new NavigationController(true, sdkConfig.isBleEnabled(appContext), true,
                new Handler(Looper.getMainLooper()), 1, 2, 3);
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public static SdkConfig getConfig() {
        return config;
    }

    public static NavigationController getNavigationController() {
        return navigationController;
    }

    public static void setMapVersionManager(MapVersionStore manager) {
        mapVersionManager = manager;
    }

    public static MapVersionStore getMapVersionManager() {
        return mapVersionManager;
    }

    public static void onActivityResumed() {
        resumedActivities++;
    }

    public static void onActivityPaused() {
        if (resumedActivities > 0) {
            resumedActivities--;
        }
    }

    public static boolean isAppInForeground() {
        return resumedActivities > 0;
    }

    public static boolean isNavigationActive() {
        return NavigationController.isRunning();
    }

    /**
     * Replaces the scheme and host (and port) of the given address with those of the
     * {@link #SERVER_URL_KEY} setting when it is set; the address is kept otherwise.
     */
    public static String serverAddress(String url) {
        return context == null ? url : ServerUrl.apply(context, url);
    }

    /** The {@link #SERVER_URL_KEY} setting, or null when it is not set. */
    public static String serverUrlSetting() {
        return context == null ? null : ServerUrl.get(context);
    }

    // region venue and server values

    public int getVenueId() {
        return 1;
    }

    /** The slim POI list (names, categories, tags) is what the search needs, not the full one. */
    public boolean isFullPoiList() {
        return false;
    }

    public String getServerUrl() {
        return serverAddress(config.getApiBaseUrl());
    }

    public String getAlternateServerUrl() {
        return serverAddress(config.getStagingBaseUrl());
    }

    /** Format of the route request log: the pattern, then the values it is filled with. */
    public String getRouteLogFormat() {
        return "%2$s%3$s?lat1=%4$s&lon1=%5$s&level1=%6$d&lat2=%7$s&lon2=%8$s&level2=%9$d";
    }

    public boolean isNewApiEnabled() {
        return true;
    }

    public boolean isLocalizedRouting() {
        return true;
    }

    public boolean isInstructionsEnabled() {
        return config.isNavigationEnabled();
    }

    public boolean isGpsEnabled() {
        return navigationController.isGpsEnabled();
    }

    public boolean isDebugMode() {
        return config.isDebugMode();
    }

    /** Map images shipped in the assets, by level (the others are downloaded). */
    public List<String> getBundledLevels() {
        return Collections.singletonList(config.getDefaultFloorId());
    }

    public long getNorthMidpointDegree() {
        return Math.round(config.getNorthOffset()) % 360;
    }

    public long getSouthMidpointDegree() {
        return (getNorthMidpointDegree() + 180) % 360;
    }

    public float getAccuracyThreshold() {
        return config.getMaxAccuracy();
    }

    public int getDeadzoneFloor() {
        return config.getNoFloorValue();
    }

    public int getMinFloor() {
        int min = Integer.MAX_VALUE;
        for (String floorId : config.getFloorIds()) {
            min = Math.min(min, Integer.parseInt(floorId));
        }
        return min;
    }

    /** The venue sets no text of its own: the computed message stays. */
    public String getFloorDiffMessage(Context context, String message) {
        return message;
    }

    public String getFloorDiffTitle(Context context) {
        return null;
    }

    // endregion

    // region location session

    /** Starts the indoor location service, and binds the connection to it when one is given. */
    public void startSession(Activity activity, ServiceConnection connection) {
        IndoorLocationService.startIfNotRunning(activity);
        if (connection != null) {
            activity.bindService(IndoorLocationService.createIntent(activity), connection, 0);
        }
    }

    public void attach(Activity activity) {
        startSession(activity, null);
    }

    public void retryLocationInit() {
        IndoorLocationService.startIfNotRunning(context);
    }

    public void onAppBackgrounded() {
        navigationController.stopCounting();
    }

    // endregion
}
