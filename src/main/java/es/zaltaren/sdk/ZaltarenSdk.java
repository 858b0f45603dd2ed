package es.zaltaren.sdk;

import org.altbeacon.beacon.Beacon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.zaltaren.sdk.calibration.CalibrationManager;
import es.zaltaren.sdk.calibration.internal.CalibrationManagerImpl;
import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.communication.HttpRequestExecutor;
import es.zaltaren.sdk.directions.DirectionsManager;
import es.zaltaren.sdk.internal.BroadcastRegistry;
import es.zaltaren.sdk.internal.BuildingFetcher;
import es.zaltaren.sdk.internal.CalibrationStorage2;
import es.zaltaren.sdk.internal.CalibrationStorage;
import es.zaltaren.sdk.internal.CalibrationUploader;
import es.zaltaren.sdk.internal.CommunicationManagerImpl;
import es.zaltaren.sdk.internal.DatabaseCache;
import es.zaltaren.sdk.internal.DefaultDirectionsManager;
import es.zaltaren.sdk.internal.DeviceUtils;
import es.zaltaren.sdk.internal.ExecutorConfig;
import es.zaltaren.sdk.internal.FileProviderTask;
import es.zaltaren.sdk.internal.FloorMatcher;
import es.zaltaren.sdk.internal.HttpClient;
import es.zaltaren.sdk.internal.InternalBroadcaster;
import es.zaltaren.sdk.internal.LocalDataStore;
import es.zaltaren.sdk.internal.LocalFileProvider;
import es.zaltaren.sdk.internal.LocationCache;
import es.zaltaren.sdk.internal.LocationConfig;
import es.zaltaren.sdk.internal.LocationManagerImpl;
import es.zaltaren.sdk.internal.LocationProvider;
import es.zaltaren.sdk.internal.LocationRequestManager;
import es.zaltaren.sdk.internal.LocationServiceController;
import es.zaltaren.sdk.internal.LogUploader;
import es.zaltaren.sdk.internal.NameSanitizer;
import es.zaltaren.sdk.internal.NavigationManagerImpl;
import es.zaltaren.sdk.internal.PositioningState;
import es.zaltaren.sdk.internal.RealTimeManagerImpl;
import es.zaltaren.sdk.internal.RealtimeLocationUploader;
import es.zaltaren.sdk.internal.ReportRunnable;
import es.zaltaren.sdk.internal.RequestContext;
import es.zaltaren.sdk.internal.RequestQueue;
import es.zaltaren.sdk.internal.ReservedPlaceholder;
import es.zaltaren.sdk.internal.ScannerManager;
import es.zaltaren.sdk.internal.SdkInitializer;
import es.zaltaren.sdk.internal.SdkState;
import es.zaltaren.sdk.internal.SensorController;
import es.zaltaren.sdk.internal.ServicePair;
import es.zaltaren.sdk.internal.StringKey;
import es.zaltaren.sdk.internal.TimeSettingsWatcher;
import es.zaltaren.sdk.internal.TimeoutTracker;
import es.zaltaren.sdk.internal.WifiScanPolicy;
import es.zaltaren.sdk.internal.WifiThrottlingListener;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.navigation.NavigationManager;
import es.zaltaren.sdk.realtime.RealTimeManager;
import es.zaltaren.sdk.v1.ZaltarenDataManager;
import es.zaltaren.sdk.v1.ZaltarenLogin;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Entry point for the SDK.
 * <p>
 * Call {@link #init(Context)} to initialize the SDK before you can interact with its functionality via the different
 * helper methods.
 */
@SuppressWarnings("WeakerAccess")
public class ZaltarenSdk {
    public static Context appContext;
    public static volatile Configuration configuration;
    public static LocationManager simulatedLocation;
    public static CommunicationManager communication;
    public static DirectionsManager directions;
    public static NavigationManager navigation;
    public static RealTimeManager realtime;
    public static LocationManager location;
    public static CalibrationManager calibration;

    public static long deviceId;

    /**
     * Entry point for the SDK configuration API.
     * @return The configuration API or throws {@link IllegalStateException} is the SDK is not properly initialized.
     */
    public static Configuration configuration() {
        Configuration current = configuration;
        if (current == null) {
            throw new IllegalStateException("Acme SDK must be initialized by calling ZaltarenSDK.init(Context)");
        }
        return current;
    }

    /**
     * The identifier of this device.
     * @return the identifier of this device
     */
    public static long getDeviceID() {
        if (appContext == null) {
            throw new IllegalStateException("Acme SDK must be initialized by calling ZaltarenSDK.init(Context)");
        }
        return deviceId;
    }

    /**
     * Initializes the SDK for its operation. Must be called before interacting with the SDK.
     * Does nothing if the SDK is already initialized.
     * @param context Android context
     * @see #isInitialized()
     */
    public static void init(Context context) {
        if (isInitialized()) {
            return;
        }

        appContext = context.getApplicationContext();
        deviceId = DeviceUtils.getMacAddress(appContext);

        // Describe the host app as "label/package/versionName/versionCode"
        String appDescription = "";
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            String label = packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(appContext.getPackageName(), 0)).toString();
            String versionName = packageInfo.versionName;
            appDescription = String.format("%s/%s/%s/%s", label, appContext.getPackageName(), versionName,
                    Integer.valueOf(packageInfo.versionCode)).replaceAll("[^A-Za-z0-9-/_. ]+", "");
        } catch (Exception ignored) {
        }
        SdkState.dashboardUrl = appDescription;

        final HttpClient client = new HttpClient();

        final HttpRequestExecutor executor = new HttpRequestExecutor(client);
        LocalDataStore localDataStore = new LocalDataStore(appContext);
        localDataStore.listeners.add(new DatabaseCache());
        LocalFileProvider localFileProvider = new LocalFileProvider(localDataStore);
        final BuildingFetcher components =
                new BuildingFetcher(appContext, client, executor, localDataStore, new RequestQueue(), new RequestQueue());

        SdkState.context = appContext;
        SdkState.executorService = Executors.newFixedThreadPool(1);
        SdkState.openDatabase("https://dashboard.vendor.example");
        SdkState.sessionCache = new SdkInitializer(appContext);
        SdkState.broadcaster = new InternalBroadcaster(appContext);
        SdkState.locationProvider = new LocationProvider(new RealtimeLocationUploader(
                components,
                SdkState.executorService));
        SdkState.apiClient = components;
        SdkState.positionStore = new LocationRequestManager(
                appContext,
                components,
                LocationConfig.instance);
        TimeSettingsWatcher timeSettingsWatcher = new TimeSettingsWatcher(appContext);
        BroadcastRegistry broadcastRegistry = new BroadcastRegistry();
        broadcastRegistry.context = appContext;
        broadcastRegistry.broadcastManager = LocalBroadcastManager.getInstance(appContext);
        broadcastRegistry.init();
        SdkState.locationManager = new LocationManagerImpl(
                SdkState.positionStore,
                new LocationServiceController(broadcastRegistry),
                SdkState.locationProvider,
                timeSettingsWatcher,
                appContext);
        SdkState.storage = localFileProvider;
        SdkState.eventBus = localDataStore;
        SdkState.scannerManager = new ScannerManager(appContext, new WifiThrottlingListener());
        SdkState.sensorController = new SensorController(
                appContext,
                LocationConfig.instance,
                new WifiScanPolicy(SdkState.scannerManager, LocationConfig.instance));
        LogUploader.uploader = new FloorMatcher(components);
        SdkState.cacheManager = new LocationCache();

        RequestContext requestContext = new RequestContext(
                appContext,
                new Handler(
                        Looper.getMainLooper()),
                executor,
                new ExecutorConfig());

        realtime = new RealTimeManagerImpl(requestContext);
        CommunicationManagerImpl communicationManagerImpl = new CommunicationManagerImpl(
                appContext,
                components,
                localDataStore
        );
        communication = communicationManagerImpl;
        location = SdkState.locationManager;
        directions = new DefaultDirectionsManager(components);

        navigation = new NavigationManagerImpl();

        configuration = new Configuration(components, client, localDataStore);

        String encodedDeviceName =
                NameSanitizer.sanitize(Build.MODEL);

        CalibrationStorage calibrationStorage = new CalibrationStorage(appContext);

        // Entries are kept for 60 seconds
        TimeoutTracker<Beacon> bluetoothBeaconTracker = new TimeoutTracker<>(
                new ArrayList<Long>(),
                60000L);

        TimeoutTracker<ScanResult> wifiBeaconTracker = new TimeoutTracker<>(
                new ArrayList<Long>(),
                60000L);

        CalibrationStorage2 calibrationDataSource =
                new CalibrationStorage2(appContext);
        ServicePair servicePair = new ServicePair(
                calibrationDataSource,
                new ReservedPlaceholder());
        CalibrationUploader calibrationUploader = new CalibrationUploader(
                SdkState.apiClient,
                SdkState.mainHandler);
        CalibrationManager calibrationManager = new CalibrationManagerImpl(
                getDeviceID(),
                encodedDeviceName,
                calibrationStorage,
                bluetoothBeaconTracker,
                wifiBeaconTracker,
                calibrationDataSource,
                calibrationUploader,
                servicePair,
                PositioningState.instance,
                LocationConfig.instance);
        calibration = calibrationManager;
        ZaltarenDataManager.getZaltarenDataManager().initialize(appContext);
        synchronized (ZaltarenDataManager.class) {
            ZaltarenDataManager dataManager = ZaltarenDataManager.instance;
            dataManager.buildingFetcher = components;
            dataManager.localFileProvider = localFileProvider;
            new FileProviderTask(localFileProvider);
        }
        synchronized (ZaltarenLogin.class) {
            ZaltarenLogin.buildingFetcher = components;
        }

        // Placeholder credentials until real ones are configured
        configuration().setUserPass(" ", " ");

        // Credentials declared in the manifest meta-data replace the placeholder ones
        StringKey credentials = null;
        try {
            Context applicationContext = appContext.getApplicationContext();
            Bundle metaData = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                String apiUser = metaData.getString("es.zaltaren.sdk.API_USER");
                String apiKey = metaData.getString("es.zaltaren.sdk.API_KEY");
                if (apiUser != null && apiKey != null) {
                    credentials = new StringKey(apiUser, null, apiKey);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (credentials != null) {
            configuration.setApiKey(credentials.first, credentials.third);
        }

        String user = configuration.currentEmailAccount();
        if (user != null && !user.isEmpty() && !user.equals(" ")) {
            communicationManagerImpl.workerHandler.post(new ReportRunnable(communicationManagerImpl));
        }
    }

    /**
     * Sets an arbitrary debug option.
     * @param option name of the option
     * @param value value of the option
     */
    public static void setDebugOption(String option, String value) {
        SdkState.options.debugOptions.put(option, value);
    }

    /**
     * Shorthand for the {@link #setDebugOption(String, String)} for the case where we have only boolean options.
     * @param option name of the option
     * @param bool value of the option
     */
    public static void setDebugOption(String option, boolean bool) {
        String value = String.valueOf(bool);
        SdkState.options.debugOptions.put(option, value);
    }

    /**
     * Helper function that provides null safety over all SDK components.
     * @param value The value to check
     * @param type The type of the value to put on the error message.
     * @param <T> Any value than can be null
     * @return The value itself if it is not null
     * @throws IllegalStateException If the value is null or no credentials are configured.
     */
    public static <T> T requireReady(T value, String type) {
        if (value == null) {
            throw new IllegalStateException("Acme SDK must be initialized by calling ZaltarenSDK" +
                    ".init(Context). " + type + " is null");
        }
        if (configuration().currentEmailAccount() == null) {
            throw new IllegalStateException("Acme SDK has no credentials");
        }
        return value;
    }

    /**
     * Gives access to the calibration manager component.
     * @return The calibration manager
     * @throws IllegalStateException if the SDK is not properly initialized.
     */
    public static CalibrationManager calibrationManager() {
        return requireReady(calibration, "CalibrationManager");
    }

    /**
     * Gives access to the communication manager component.
     * @return The communication manager
     * @throws IllegalStateException if the SDK is not properly initialized.
     */
    public static CommunicationManager communicationManager() {
        return requireReady(communication, "CommunicationManager");
    }

    /**
     * Gives access to the directions manager component.
     * @return The directions manager
     * @throws IllegalStateException if the SDK is not properly initialized.
     */
    public static DirectionsManager directionsManager() {
        return requireReady(directions, "DirectionsManager");
    }

    /**
     * The version of the SDK in use.
     * @return The version of the SDK being used.
     */
    public static String getVersion() {
        return "2.72.0";
    }

    /**
     * Check if the SDK has been initialized.
     * @return true if {@link #init(Context)} has set up every component.
     */
    public static boolean isInitialized() {
        boolean initialized = location != null;
        initialized = initialized && configuration != null;
        initialized = initialized && calibration != null;
        initialized = initialized && communication != null;
        initialized = initialized && directions != null;
        initialized = initialized && navigation != null;
        initialized = initialized && realtime != null;
        initialized = initialized && appContext != null;
        return initialized;
    }

    /**
     * Whether a simulated location manager has been set.
     * @return true if a simulated location manager is in use, false otherwise.
     */
    public static boolean isUsingSimulatedLocationManager() {
        return simulatedLocation != null;
    }

    /**
     * Gives access to the location manager component, or to the simulated one if it has been set.
     * @return The Location manager
     * @throws IllegalStateException if the SDK is not properly initialized.
     */
    public static LocationManager locationManager() {
        LocationManager simulated = simulatedLocation;
        return simulated == null ? requireReady(location, "LocationManager") : simulated;
    }

    /**
     * Gives access to the navigation manager component.
     * @return The navigation manager
     * @throws IllegalStateException if the SDK is not properly initialized.
     */
    public static NavigationManager navigationManager() {
        return requireReady(navigation, "NavigationManager");
    }

    /**
     * Gives access to the realtime manager component.
     * @return The realtime manager component.
     * @throws IllegalStateException if the SDK is not properly initialized.
     */
    public static RealTimeManager realtimeManager() {
        return requireReady(realtime, "RealtimeManager");
    }

    /**
     * Set a custom implementation of LocationManager to be returned by {@link #locationManager()} instead of the
     * internal one. Pass {@code null} to go back to the internal one.
     */
    public static void setSimulatedLocationManager(LocationManager simulatedLocation) {
        ZaltarenSdk.simulatedLocation = simulatedLocation;
    }
}
