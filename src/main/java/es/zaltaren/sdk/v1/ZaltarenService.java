/*
 * Runs one indoor positioning session as an Android service. The static start method packs the
 * location request, building info, session id and realtime flag into an Intent, and onStartCommand
 * reads them back and may go foreground with a wake lock. On the first start it builds the
 * logging, upload and dispatch objects and runs a LocationOptionsTask, whose completion either
 * fetches building info or downloads the positioning model with up to three attempts. Errors and
 * status go out through SensorErrorBroadcaster, whose listener exists only between onCreate and
 * onDestroy, and the shared destroyed flag keeps late callbacks from acting after teardown.
 */
package es.zaltaren.sdk.v1;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.internal.Logger;
import es.zaltaren.sdk.internal.BatterySaverMessageFactory;
import es.zaltaren.sdk.internal.BaseRecord;
import es.zaltaren.sdk.internal.BuildingInfoHandler2;
import es.zaltaren.sdk.internal.BuildingFetcher;
import es.zaltaren.sdk.internal.ErrorFactory;
import es.zaltaren.sdk.internal.ErrorFactory3;
import es.zaltaren.sdk.internal.FileUtils2;
import es.zaltaren.sdk.internal.LocationConfig;
import es.zaltaren.sdk.internal.LocationForwarder;
import es.zaltaren.sdk.internal.LocationMessageMapper;
import es.zaltaren.sdk.internal.LocationOptionsTask;
import es.zaltaren.sdk.internal.LocationSessionUploader;
import es.zaltaren.sdk.internal.LogUploader;
import es.zaltaren.sdk.internal.MainThreadHandler;
import es.zaltaren.sdk.internal.MessageSender;
import es.zaltaren.sdk.internal.NavigationRequest2;
import es.zaltaren.sdk.internal.SensorController;
import es.zaltaren.sdk.internal.InertialSensorRecorder;
import es.zaltaren.sdk.internal.PositioningState;
import es.zaltaren.sdk.internal.NetworkOptionsData;
import es.zaltaren.sdk.internal.NoOpPositioner;
import es.zaltaren.sdk.internal.NotificationHolder;
import es.zaltaren.sdk.internal.Placeholder;
import es.zaltaren.sdk.internal.ScanController;
import es.zaltaren.sdk.internal.SdkState;
import es.zaltaren.sdk.internal.SensorErrorBroadcaster;
import es.zaltaren.sdk.internal.ServerDispatcher;
import es.zaltaren.sdk.internal.ServiceAliveKeeper;
import es.zaltaren.sdk.internal.ServiceStopper;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruth;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent;
import es.zaltaren.sdk.v1.provider.common.ServerBase;

import com.google.android.gms.location.LocationServices;

import java.io.File;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Also implements GroundTruth, so a bound client can push ground-truth events into the running
 * session through the binder.
 */
public final class ZaltarenService extends Service implements GroundTruth {

    public static final String EXTRA_CORE_INFO =
            "es.zaltaren.sdk.EXTRA_CORE_INFO";
    public static final String EXTRA_BUILDING_MODEL =
            "es.zaltaren.sdk.EXTRA_BUILDING_MODEL";
    public static final String EXTRA_LOCATION_REQUEST =
            "es.zaltaren.sdk.EXTRA_LOCATION_REQUEST";
    public static final String EXTRA_SESSION_ID =
            "es.zaltaren.sdk.EXTRA_SESSION_ID";
    public static final String EXTRA_UPLOAD_LOCATIONS_TO_REALTIME =
            "es.zaltaren.sdk.EXTRA_UPLOAD_LOCATIONS_TO_REALTIME";
    public static final String UPDATE_LOCATION_REQUEST =
            "es.zaltaren.sdk.UPDATE_LOCATION_REQUEST";
    /**
     * Equals 90000.
     */
    public static final int DELAY_BEFORE_BATTERY_SAVING = 90 * 1000;

    /**
     * Shared by every instance and by the static start and stop methods; start raises busy and
     * clears stopRequested, and onStartCommand takes the result of release(this) as the new
     * destroyed value.
     */
    public static final ServiceStopper serviceState =
            new ServiceStopper(ZaltarenService.class);

    /**
     * These four fields are overwritten from the Intent extras on every start command by
     * readExtras.
     */
    public long sessionId;
    public LocationRequest locationRequest;
    public NavigationRequest2 coreInfo;
    public boolean uploadToRealtime;

    public ServiceAliveKeeper  foregroundHelper;
    public LogUploader         storage;
    public Placeholder         sensorBuffer;

    /**
     * Taken from SdkState in onCreate rather than created here; onDestroy stops and then resets
     * it.
     */
    public SensorController    coreManager;
    /**
     * Created by startPositioning; onDestroy cancels it only while it is still pending or running.
     */
    public LocationOptionsTask modelTask;
    /**
     * Set to a NoOpPositioner in onCreate, started by batterySaverTask and stopped in onDestroy.
     */
    public ScanController      batterySaver;
    public HandlerThread       handlerThread;
    public BaseRecord          serviceCallback;
    /**
     * Stays null until startPositioning runs, which is why send and onDestroy check it before use.
     */
    public ServerDispatcher    locationEngine;
    public LocationMessageMapper       positionSession;
    public BatterySaverMessageFactory        eventBuffer;

    /**
     * Counts download attempts from zero. Download errors call back in with the count plus one,
     * and any other error stops the service at once. Holding the service lock and checking
     * destroyed keeps a retry from starting after onDestroy.
     */
    public final synchronized void retryModelDownload(final int retryCount) {
        if (destroyed) return;

        // Trace: calls with 0, 1 and 2 each try a download; a third download error arrives here
        // with 3, which logs, broadcasts the error and stops the service.
        if (retryCount > 2) {
            Logger.log(
                    "8005 - Failed to download model", "time_measurement");
            SensorErrorBroadcaster.broadcastError(
                    ErrorFactory.exceptionError(new Exception(
                            ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType.DOWNLOADING.name()
                    ))
            );
            stopSelf();
            return;
        }
        // The first attempt sends no retry status; only attempts 1 and 2 do.
        if (retryCount > 0) {
            SensorErrorBroadcaster.broadcastStatus(LocationStatus.RETRY_DOWNLOAD_POSITIONING_MODEL);
        }
        ZaltarenDataManager.getZaltarenDataManager().retrieveModelForBuilding(coreInfo.source,
                new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(null),
                new ZaltarenModelTask.ModelOfBuildingTaskCallback() {

                    @Override
                    public void onAddedToQueue(String buildingId) {

                    }

                    @Override
                    public void onStarted(String buildingId) {

                    }

                    @Override
                    public void onStep(
                            String buildingId,
                            ZaltarenModelTask.ProcessingSteps currentStep,
                            float progress) {
                        // Only the report with progress 0 of each step sends a status, so a step
                        // that reports progress many times produces one broadcast.
                        if (currentStep == ZaltarenModelTask.ProcessingSteps.DOWNLOADING
                                && progress == 0f) {
                            SensorErrorBroadcaster.broadcastStatus(LocationStatus.START_DOWNLOADING_POSITIONING_MODEL);
                        } else if (currentStep == ZaltarenModelTask.ProcessingSteps.INSTALLING
                                && progress == 0f) {
                            SensorErrorBroadcaster.broadcastStatus(LocationStatus.PROCESSING_POSITIONING_MODEL);
                        }
                    }

                    @Override
                    public synchronized void onFinish(String buildingId) {
                        // This synchronized locks the callback object, not the service; the
                        // destroyed check skips the building-info fetch once onDestroy has run.
                        if (destroyed) return;

                        // With the model in place, the building info for coreInfo.subtitle is
                        // fetched next.
                        downloadBuildingModel(ZaltarenService.this, coreInfo.subtitle);
                    }


                    @Override
                    public void onCancel(String buildingId) { }

                    @Override
                    public void onError(String buildingId, ErrorType errorType) {
                        switch (errorType) {
                            case DOWNLOADING:
                                retryModelDownload(retryCount + 1);
                                return;
                            default:
                                // The other errors are unrecoverable.
                                SensorErrorBroadcaster.broadcastError(ErrorFactory3.buildingProcessingError());
                                stopSelf();
                                return;
                        }
                    }
                });
    }


    /** Public API **/
    public static void start(final Context context,
                             final LocationRequest request,
                             final NavigationRequest2 coreInfo,
                             final long sessionId,
                             boolean uploadToRealtime,
                             final LocationListener listener) {
        // The realtime flag is optional for readExtras and falls back to false there; the other
        // three extras are required.
        final Intent intent = new Intent(context, ZaltarenService.class);
        intent.putExtra(EXTRA_CORE_INFO, coreInfo);
        intent.putExtra(EXTRA_LOCATION_REQUEST, request);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_UPLOAD_LOCATIONS_TO_REALTIME, uploadToRealtime);
        // The busy and stopRequested flags change under the same serviceState lock as the
        // foreground start, so other code taking that lock sees both together.
        if (request.useForegroundService()) {
            synchronized (serviceState) {
                serviceState.busy = true;
                serviceState.stopRequested = false;
                ContextCompat.startForegroundService(context, intent);
            }
        } else {
            // On Android 8 and later, startService from the background can throw
            // IllegalStateException; here it is reported to the listener as error 8010 instead of
            // propagating.
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {
                listener.onError(ErrorFactory3.createError(
                        8010,
                        e.getMessage()));
            }
        }
    }

    /**
     * Stopping is left to the shared ServiceStopper, which also holds the flags set by start.
     */
    public static void stop(final Context context) {
        serviceState.stopService(context);
    }

    /** Service API **/
    @Override
    public void onCreate() {

        // Order matters: the broadcast manager must exist before it is handed to
        // SensorErrorBroadcaster and used to register updateReceiver.
        foregroundHelper = new ServiceAliveKeeper(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Locked on the class because onDestroy clears the same static listener under that lock.
        synchronized (SensorErrorBroadcaster.class) {
            SensorErrorBroadcaster.listener = broadcastManager;
        }
        coreManager = SdkState.sensorController;
        positionSession = new LocationMessageMapper(ZaltarenSdk.getDeviceID());
        sensorBuffer = new Placeholder();
        eventBuffer = new BatterySaverMessageFactory();

        batterySaver = new NoOpPositioner();

        broadcastManager.registerReceiver(
                updateReceiver,
                new IntentFilter(UPDATE_LOCATION_REQUEST));
    }

    @Override
    public synchronized void onDestroy() {
        // Set first so that retryModelDownload and the download callbacks, which check this flag,
        // stop acting during and after teardown.
        destroyed = true;
        synchronized (SensorErrorBroadcaster.class) {
            SensorErrorBroadcaster.listener = null;
        }

        coreManager.stop();
        coreManager.reset();

        // A status other than FINISHED means PENDING or RUNNING, the only states in which
        // cancelling has an effect.
        if (modelTask != null && modelTask.getStatus().compareTo(AsyncTask.Status.FINISHED) != 0) {
            modelTask.cancel(true);
        }

        if (locationEngine != null) {
            locationEngine.stopLocationUpdates(false);
        }

        // Drops any batterySaverTask still queued on the handler before stopping the saver itself.
        handler.removeCallbacks(batterySaverTask);
        batterySaver.stop();

        // Mirrors updateForeground: the wake lock and alarm exist only when the request asked for
        // a foreground service.
        if (locationRequest != null && locationRequest.useForegroundService()) {
            PowerManager.WakeLock wakeLock = foregroundHelper.wakeLock;
            if (wakeLock != null) {
                wakeLock.release();
            }
            foregroundHelper.service.stopForeground(true);
            foregroundHelper.stopAlarm();
        }

        if (handlerThread != null && handlerThread.isAlive()) {
            // quitSafely, available from API 18, lets messages already due run before the looper
            // ends; older versions fall back to quit.
            if (Build.VERSION.SDK_INT >= 18) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
        }

        // Pairs with the registration in onCreate.
        broadcastManager.unregisterReceiver(updateReceiver);
        super.onDestroy();

    }

    /**
     * Read from SdkState when the service object is constructed, before onCreate runs.
     */
    public final BuildingFetcher networkClient = SdkState.apiClient;

    public boolean destroyed;
    /**
     * Guards startPositioning so repeated start commands only refresh the extras and foreground
     * state.
     */
    public boolean started;

    /**
     * Every command re-reads the extras and refreshes the foreground state first. An already
     * started or released service returns START_STICKY without starting positioning again; the
     * first start returns START_NOT_STICKY. A null or incomplete Intent stops the service.
     */
    @Override
    public final synchronized int onStartCommand(final Intent intent, final int flags, final int startId) {
        try {
            readExtras(intent);
            updateForeground(locationRequest.useForegroundService());
            destroyed = serviceState.release(this);
            if (destroyed || started) {
                return START_STICKY;
            }
            started = true;
            startPositioning();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns false when positioning has not started or the dispatcher has no current server;
     * otherwise stores the event on that server and returns true.
     */
    @Override
    public boolean send(GroundTruthEvent groundTruthEvent) {
        if (locationEngine == null) return false;
        ServerBase server = locationEngine.currentServer;
        if (server == null) return false;
        server.groundTruthEvent = groundTruthEvent;
        return true;
    }

    /**
     * Handed out by onBind; getService exposes the running service as GroundTruth.
     */
    public class GroundTruthBinder extends Binder {
        public GroundTruth getService() {
            return ZaltarenService.this;
        }
    }


    public final IBinder binder = new GroundTruthBinder();
    public LocalBroadcastManager broadcastManager;

    /**
     * Does nothing when foreground is not requested. Otherwise creates the partial wake lock once,
     * acquires it only if not held, restarts the alarm on API 21 and later, then calls
     * startForeground with the shared notification.
     */
    public final void updateForeground(boolean useForeground) {
        if (useForeground) {
            final Notification notification = NotificationHolder.notification;
            if (foregroundHelper.wakeLock == null) {
                foregroundHelper.wakeLock = ((PowerManager) foregroundHelper.service
                        .getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
            }
            if (!foregroundHelper.wakeLock.isHeld()) {
                foregroundHelper.wakeLock.acquire();
            }
            ServiceAliveKeeper keeper = foregroundHelper;
            synchronized (keeper) {
                if (Build.VERSION.SDK_INT >= 21) {
                    keeper.stopAlarm();
                    keeper.handler.post(keeper.alarmTask);
                }
            }
            foregroundHelper.service.startForeground(191919, notification);
        }
    }

    /**
     * Requires the building info, location request and session id extras; a missing one throws,
     * which onStartCommand turns into stopSelf.
     */
    public final void readExtras(Intent intent) throws IllegalArgumentException {
        if (intent == null) {
            throw new IllegalArgumentException("ZaltarenService readExtras intent is null");
        }

        if (!intent.hasExtra(EXTRA_CORE_INFO) ||
                !intent.hasExtra(EXTRA_LOCATION_REQUEST) ||
                !intent.hasExtra(EXTRA_SESSION_ID)) {
            throw new IllegalArgumentException("ZaltarenService readExtras Invalid params" +
                    " LocationRequest is: " + (locationRequest == null ? "null" : "not null") +
                            ", BuildingModel is: " + (coreInfo == null ? "null" : "not null"));
        }
        sessionId = intent.getLongExtra(EXTRA_SESSION_ID, 0);
        locationRequest = intent.getParcelableExtra(EXTRA_LOCATION_REQUEST);
        coreInfo = intent.getParcelableExtra(EXTRA_CORE_INFO);
        uploadToRealtime = intent.getBooleanExtra(EXTRA_UPLOAD_LOCATIONS_TO_REALTIME, false);
    }

    /**
     * Builds the session objects in dependency order: storage first, since the forwarder and the
     * dispatcher both take it, then the callback and forwarder, then the dispatcher itself.
     */
    public final void startPositioning() {
        synchronized (this) {
            final Context context = getApplicationContext();
            final String buildingId = locationRequest.getBuildingIdentifier();
            // Logs go to the internal logs folder, with logs/tmp beneath it as the second folder.
            final File logsFolder = FileUtils2.getInternalDir(getApplicationContext(), "logs");
            final File tmpFolder = FileUtils2.getInternalDir(getApplicationContext(), "logs/tmp");
            storage = new MessageSender(context, buildingId, logsFolder, tmpFolder);
            serviceCallback = new LocationSessionUploader(ZaltarenService.this);
            LocationForwarder aliveSender =
                    new LocationForwarder(
                            LocationServices.getFusedLocationProviderClient(ZaltarenService.this),
                            storage
                    );
            locationEngine = new ServerDispatcher(
                    positionSession,
                    storage,
                    serviceCallback,
                    aliveSender,
                    sensorBuffer,
                    uploadToRealtime
            );
            // The engine's session parts; BuildingInfoHandler2 adds the phone server and the status monitor.
            locationEngine.broadcaster = broadcastManager;
            locationEngine.sessionManager = coreInfo;
            // The inertial recorder is built from the PositioningState singleton with its flag set
            // to false.
            locationEngine.inertialRecorder = new InertialSensorRecorder(PositioningState.getInstance(), false);
            modelTask = new LocationOptionsTask(
                        locationRequest,
                        coreManager,
                        foregroundHelper,
                        LocationConfig.instance) {
                    // Runs after the options task completes, so the download that follows starts
                    // only once that setup is done.
                    @Override
                    public void onPostExecute(Void aVoid) {
                        // The mode with ordinal 1 downloads the building info, every other mode
                        // downloads the positioning model.
                        if (coreInfo.mode.ordinal() == 1) {
                            downloadBuildingModel(
                                    ZaltarenService.this,
                                    locationRequest.getBuildingIdentifier());
                        } else {
                            retryModelDownload(0);
                        }
                    }
                };
            // The application context is passed in, not the service, as the task's only argument.
            modelTask.execute(getApplicationContext());
        }
    }

    /** BroadcastReceiver API **/
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        // Keeps every other setting of the session's current request and replaces only the route
        // delimitation, route id and route points, then reports the applied route id. It reads
        // locationEngine, so it relies on startPositioning having run.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the route settings of the received request to the running session.
            LocationRequest request = intent.getParcelableExtra(EXTRA_LOCATION_REQUEST);
            LocationMessageMapper mapper = locationEngine.sessionState;
            mapper.locationRequest = new LocationRequest.Builder(mapper.locationRequest)
                    .locationDelimitedByRoute(request.isLocationDelimitedByRoute())
                    .routeId(request.getRouteId())
                    .addRoutePoints(request.getRoutePoints())
                    .build();
            SdkState.broadcaster
                    .notifyAppliedLocationUpdate(request.getRouteId());
        }
    };

    /** Utilities **/
    public Handler handler = new Handler();
    /**
     * Starts the battery saver when the handler runs it; onDestroy removes any pending run.
     */
    public Runnable batterySaverTask = new Runnable() {
        @Override
        public void run() {
            Logger.log("BatterySaver: init", "time_measurement");
            batterySaver.start();

        }
    };

    /**
     * Fetches the building info for the given id with a cache-first strategy. The result passes
     * through a MainThreadHandler to a BuildingInfoHandler2 built for this service, and the
     * download callbacks and the options task both end up here.
     */
    public static void downloadBuildingModel(ZaltarenService service, String buildingIdentifier) {
        service.networkClient.fetchBuildingInfoCallback(
                buildingIdentifier,
                new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(
                        new NetworkOptionsImpl.Builder()
                                .setCacheStrategy( NetworkOptions.CacheStrategy.CACHE_FIRST )
                                .build()
                ),
                new MainThreadHandler(
                        service.networkClient,
                        new BuildingInfoHandler2(
                                service
                        )
                )
        );
    }
}
