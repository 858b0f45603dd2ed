/*
 * Process-wide static registry of SDK services and settings shared by all internal components.
 * Only options and mainHandler get values at class load; every other field stays null until it is
 * assigned, and so do the getters' results. openDatabase must run after the context is set.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import es.zaltaren.sdk.internal.db.SdkDatabase;
import es.zaltaren.sdk.location.LocationManager;

import java.util.concurrent.Executor;

public class SdkState {

    public static Context context;
    public static String dashboardUrl;
    /**
     * Starts with a default InternalOptions, so the options can be read before any setup.
     */
    public static InternalOptions options = new InternalOptions();
    public static SdkInitializer sessionCache;
    public static ScannerManager scannerManager;
    public static LocationProvider locationProvider;
    public static SensorController sensorController;

    public static SdkDatabase database;
    public static LocalFileProvider storage;
    public static MarkerInterface eventBus;
    public static ModelProvider modelProvider;
    public static BuildingFetcher apiClient;
    public static Executor executorService;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static LocationManager locationManager;
    public static InternalBroadcaster broadcaster;
    public static LocationRequestManager positionStore;
    public static LocationCache cacheManager;

    public static Context getContext() {
        return context;
    }

    public static String getDashboardUrl() {
        return dashboardUrl;
    }

    public static SensorController getSensorController() {
        return sensorController;
    }

    /**
     * Calls into database, so it throws a NullPointerException if openDatabase has not run.
     */
    public static QueryProvider getDao() {
        return database.configurationDao();
    }

    public static BuildingFetcher getApiClient() {
        return apiClient;
    }

    public static ScannerManager getScannerManager() {
        return scannerManager;
    }

    /**
     * Reads the static context, which must be set first. The parameter shadows the static
     * dashboardUrl field, and this call leaves that field unchanged.
     */
    public static void openDatabase(String dashboardUrl) {
        SdkState.database = SdkDatabase.getInstance(SdkState.getContext(), dashboardUrl);
    }
}
