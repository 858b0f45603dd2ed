/*
 * Starts, stops and reconfigures device positioning, using either an indoor engine or a global
 * indoor-outdoor engine depending on the request. requestLocationUpdates passes the request to a
 * config mapper. The mapper's observer validates the request, resolves the foreground notification
 * and stores the request without it. If the request differs from the current session's request,
 * the observer stops any running session and starts a new one; an equal request only swaps the
 * listener. updateLocationParameters validates changes to a route or to the devices being
 * followed, records them in pendingUpdates and broadcasts them to the running engine. Results come
 * back by local broadcast and are matched to pending entries by route id. session, state and
 * request are shared by these paths, and stop resets them.
 */
package es.zaltaren.sdk.internal;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.location.LocationParametersUpdate;
import es.zaltaren.sdk.location.LocationParametersUpdateListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.cartography.Point;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerImpl implements LocationManager {


    /**
     * Used both as the fallback target SDK level and as the flags argument of getApplicationInfo.
     */
    public static final int DEFAULT_VALUE = 0;

    // Indicates whether there is an active updates session.
    // Will be non-null when there is an active session.
    public DisplacementFilterListener session;

    public Context context;


    /**
     * RUNNING_INDOOR_OUTDOOR is set when the request uses global location and the outdoor engine
     * was started instead of the indoor one.
     */
    public enum RunningState {
        STOPPED,
        RUNNING_INDOOR,
        RUNNING_INDOOR_OUTDOOR,
    }

    /**
     * Only the config observer moves this off STOPPED, and stop resets it; a non-STOPPED value
     * makes a new, different request stop the old session first.
     */
    public RunningState state = RunningState.STOPPED;

    // Latest request handed to the location engines, stored without its notification.
    public LocationRequest request;

    /**
     * Start of the current session as wall-clock milliseconds, passed to the engines and the
     * position scheduler.
     */
    public long startTime = 0;

    public final LocationRequestManager indoorEngine;
    public final LocationServiceController outdoorEngine;
    public final LocationProvider positionProvider;
    /**
     * Receives the listener when a session starts and is unbound in stop.
     */
    public final TimeSettingsWatcher listenerBinding;

    /**
     * Carries the engines' parameter-update results to parametersUpdateReceiver.
     */
    public LocalBroadcastManager localBroadcastManager;

    /**
     * Updates sent by applyParameters that wait for a result broadcast; they are matched by route
     * id and cleared when a new session starts.
     */
    public ArrayList<LocationParametersHolder> pendingUpdates = new ArrayList<>();

    public LocationManagerImpl(LocationRequestManager indoorEngine,
                               LocationServiceController outdoorEngine,
                               LocationProvider positionProvider,
                               TimeSettingsWatcher listenerBinding,
                               Context context) {
        this.indoorEngine = indoorEngine;
        this.outdoorEngine = outdoorEngine;
        this.positionProvider = positionProvider;
        this.listenerBinding = listenerBinding;
        this.context = context;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Asks both engines directly rather than reading state.
     */
    @Override
    public synchronized boolean isRunning() {
        return indoorEngine.isRunning() || outdoorEngine.isServiceRunning();
    }



    /**
     * The listener argument is not used: the active session, whatever it is, is stopped, its
     * listener is told STOPPED, and then both engines are stopped whichever one was started.
     */
    @Override
    public synchronized void removeUpdates(final LocationListener listener) {

        // Captured first because stop sets session to null.
        DisplacementFilterListener stopped = session;
        stop();

        if (stopped != null) {
            stopped.onStatusChanged(LocationStatus.STOPPED);
        }

        outdoorEngine.stop();
        indoorEngine.stop();
    }

    /**
     * The real work runs in the observer when the mapper calls onConfigResolved, which may happen
     * outside this method's lock.
     */
    @Override
    public synchronized void requestLocationUpdates(
            final LocationRequest localLocationRequest, final LocationListener locationListener) {

        Logger.log("Start positioning", "time_measurement");

        if (localLocationRequest == null) {
            throw new IllegalArgumentException("locationRequest was null");
        }

        if (locationListener == null) {
            throw new IllegalArgumentException("locationListener was null");
        }

        // The request given to the observer, not localLocationRequest, is the one validated and
        // stored.
        LocationConfig2.ConfigObserver observer = new LocationConfig2.ConfigObserver() {
            @Override
            public void onConfigResolved(LocationRequest request) {
                // A request with neither BLE nor Wi-Fi is rejected through the listener with error
                // 8011, and no state changes.
                if (!request.useBle() && !request.useWifi()){
                    locationListener.onError(
                            ErrorFactory3.createError(
                                    8011,
                                    "The LocationRequest must have the use of wifi or ble enabled to position. Activate at least one of them and try again"
                            )
                    );
                    return;
                }

                boolean shouldRestart = false;

                // If there's no notification, we build a default one

                if (request.useForegroundService()) {
                    Notification notification = request.getForegroundServiceNotification();
                    // Without a notification, a default one is built and the request is rebuilt
                    // with it, so the holder receives the built notification.
                    if (notification == null) {
                        notification = ForegroundNotificationFactory.buildNotification(context);
                        request = new LocationRequest.Builder(request).foregroundServiceNotification(notification).build();
                    // From Android O on, a custom notification needs a channel id.
                    } else {
                        // If the package lookup fails, the target stays 0, which skips the channel
                        // check.
                        int targetApiVersion = DEFAULT_VALUE;
                        PackageManager packageManager = context.getPackageManager();
                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), DEFAULT_VALUE);
                            targetApiVersion = applicationInfo.targetSdkVersion;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.toString();
                        }

                        // The channel id is required only when both the running OS and the app's
                        // target are Oreo or later; a missing or empty id throws
                        // NotificationChannelException out of the observer.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (targetApiVersion >= Build.VERSION_CODES.O
                                    && (notification.getChannelId() == null || notification.getChannelId().isEmpty())) {
                                throw new NotificationChannelException(
                                        "Notification does not have a channel id, which is mandatory on Android Oreo and later. Please create one");
                            }
                        }
                    }
                    NotificationHolder.setNotification(notification);
                } else {
                    NotificationHolder.setNotification(null);
                }

                // The stored request never carries the notification:
                request = new LocationRequest.Builder(request).foregroundServiceNotification(null).build();
                LocationManagerImpl.this.request = request;


                // Cache settings follow the request on every resolve, including when only the
                // listener is swapped.
                SdkState.cacheManager.setCacheSettings(request);

                // A new or different request restarts positioning; the same request
                // only swaps the listener of the current session.

                if (session == null || !request.equals(session.request)) {
                    // A running session is stopped through removeUpdates, which tells the old
                    // listener STOPPED; shouldRestart is then passed to the engine, and the
                    // outdoor engine gets 500 instead of 0 as its last argument.
                    if (state != RunningState.STOPPED) {
                        removeUpdates(locationListener);
                        shouldRestart = true;
                    }

                    startTime = System.currentTimeMillis();
                    // Periodic positions are scheduled unless the interval is NEVER; stop checks
                    // the same condition to cancel them.
                    if (!request.getRealtimeUpdateInterval().equals(LocationRequest.RealtimeUpdateInterval.NEVER)) {

                        positionProvider.schedulePositionUpdates(
                                request.getRealtimeUpdateInterval(),
                                startTime,
                                context);
                    }

                    // The session keeps the stored request, which the next call compares with
                    // equals to decide between restarting and swapping the listener.
                    session = new DisplacementFilterListener(
                            request,
                            locationListener,
                            LocationManagerImpl.this);

                    // Pending updates from an earlier session are dropped, and the receiver is
                    // registered for each new session; stop unregisters it.
                    pendingUpdates.clear();
                    localBroadcastManager.registerReceiver(
                            parametersUpdateReceiver,
                            new IntentFilter("es.zaltaren.sdk.internal.ACTION_INTERNAL_LOCATION_PARAMETER_UPDATE"));

                    request.toString();

                    if (!request.useGlobalLocation()) {
                        indoorEngine.start(request, session, shouldRestart, startTime);
                        state = RunningState.RUNNING_INDOOR;
                    } else {
                        outdoorEngine.start(session, request, startTime, shouldRestart ? 500 : 0);
                        state = RunningState.RUNNING_INDOOR_OUTDOOR;
                    }

                    listenerBinding.bindListener(locationListener);
                } else {
                    // Equal request: the session and engines keep running, later callbacks go to
                    // the new listener, and listenerBinding is not rebound.
                    session.listener = locationListener;
                }
            }
        };

        LocationConfig2.ConfigMapper mapper = LocationConfig2.mapper;
        mapper.applyConfigData(localLocationRequest, observer);

    }

    @Override
    public void updateLocationParameters(LocationParametersUpdate update, LocationParametersUpdateListener listener) {
        if (!isRunning()) {
            listener.onError(buildError(
                    LocationErrorCode.LOCATION_SYSTEM_STOPPED,
                    "Trying to update location system when it is stopped. Use requestLocationUpdates instead to start it.")
            );
            return;
        }

        // Following devices takes precedence: route fields are not checked, and the update is
        // applied at once through the location provider rather than broadcast.
        if (update.getUpdateDevicesToFollow()) {

            // Simple validation:

            // Device identifier must be an non empty string that contains digits:
            for(String deviceIdentifier : update.getDevicesToFollow()) {
                // matches("\\d+") already rejects an empty string. Example: "0042" passes, while
                // "12a" fails with INVALID_ARGUMENTS and nothing is applied.
                if (deviceIdentifier.length() == 0 || !deviceIdentifier.matches("\\d+")) {
                    // Invalid arguments:
                    Error error = new AuthError.Builder()
                            .code(LocationErrorCode.INVALID_ARGUMENTS.getCode())
                            .domain(Error.Domain.LOCATION)
                            .message("Device identifier must be a string that contains digits and must not be empty. ")
                            .build();
                    listener.onError(error);
                    return;
                }
            }

            // Reported as applied straight away with no pending entry, so no result broadcast is
            // awaited.
            SdkState.locationProvider.updateDevicesToFollow(update.getDevicesToFollow());
            listener.onApplied(update);
            return;
        }

        // The receiver treats identifier 0 both as invalid and as no match, so route updates need
        // a non-zero id; negative ids pass this check.
        if (update.getRouteId() == 0) {
            // fail
            listener.onError(
                    buildError(
                            LocationErrorCode.INVALID_ARGUMENTS,
                            "Invalid route identifier. Must be greated than 0")
            );
            return;
        }

        if(!update.isLocationDelimitedByRoute()) {
            applyParameters(update, listener);
        } else {

            if (update.getBuildingIdentifier().length() == 0) {
                listener.onError(
                        buildError(
                                LocationErrorCode.INVALID_ARGUMENTS,
                                "Building identifier property is empty"));
                return;
            }

            // The building is requested cache-first and without preloading images.
            NetworkOptions networkOptions = new NetworkOptionsImpl.Builder()
                    .setPreloadImages(false)
                    .setCacheStrategy(NetworkOptions.CacheStrategy.CACHE_FIRST)
                    .build();


            SdkState.apiClient.fetchBuildingInfoCallback(
                    update.getBuildingIdentifier(), networkOptions, new es.zaltaren.sdk.utils.Handler<ExtendedBuildingInfo>() {
                        @Override
                        public void onSuccess(ExtendedBuildingInfo extendedBuildingInfo) {
                            LocationParametersUpdate localUpdate = update;
                            // With no route points given, the points configured for this device in
                            // the building are used; if there are none, the update fails.
                            if (update.getRoutePoints().size() == 0) {
                                List<Point> guessedPoints =
                                        extendedBuildingInfo.getBuilding().routePointsForDevice(ZaltarenSdk.getDeviceID());
                                if (guessedPoints.size() > 0) {
                                    localUpdate = new LocationParametersUpdate.Builder(update).addRoutePoints(guessedPoints).build();
                                } else {
                                    listener.onError(buildError(LocationErrorCode.INVALID_ARGUMENTS, "Unable to find a route to follow. Add poins to the update of configure them on dashboard."));
                                    return;
                                }
                            }


                            // Every point, given or guessed, must belong to the building; a single
                            // point outside it rejects the whole update.
                            boolean containsAllPoints = true;
                            for (Point point : localUpdate.getRoutePoints()) {
                                if (!extendedBuildingInfo.containsPoint(point)) {
                                    containsAllPoints = false;
                                    break;
                                }
                            }

                            if (!containsAllPoints) {
                                listener.onError(buildError(LocationErrorCode.INVALID_ARGUMENTS,
                                        "Invalid points included. Points must be indoors, they have to include a valid floor and the need to be inside the building dimensions."));
                            } else {
                                applyParameters(localUpdate, listener);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            // Any lookup failure, including a network error, is reported as
                            // INVALID_ARGUMENTS.
                            listener.onError(buildError(LocationErrorCode.INVALID_ARGUMENTS, "Unable to find building with this identifier. A network error is also possible; in that case try it later"));

                        }
            });
        }
    }

    // Receives the results of location parameter updates:
    public BroadcastReceiver parametersUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the result extra counts as a failure.
            boolean updateSuccessful = intent.getBooleanExtra("es.zaltaren.sdk.internal.EXTRA_UPDATE_RESULT", false);
            int requestIdentifier = intent.getIntExtra("es.zaltaren.sdk.internal.EXTRA_UPDATE_IDENTIFIER", 0);
            if (requestIdentifier == 0){
                // Invalid update request identifier.
                return;
            }

            LocationParametersHolder holder = new LocationParametersHolder();
            // The first pending entry with a matching route id wins.
            for (LocationParametersHolder maybeHolder : pendingUpdates) {
                if (maybeHolder.update.getRouteId() == requestIdentifier) {
                    holder = maybeHolder;
                    break;
                }
            }


            if (holder.update.getRouteId() == 0) {
                // No pending update matches this identifier, so the response is ignored.
                return;
            }

            // Listener callbacks are posted to the main thread, whatever thread delivered the
            // broadcast.
            if (updateSuccessful) {
                ApplyCallbackRunnable applyCallbackRunnable = new ApplyCallbackRunnable(holder);
                new Handler(Looper.getMainLooper()).post(applyCallbackRunnable);
            } else {

                // Read as a Parcelable extra; this is null if the sender left it out.
                Error errorThrown = intent.getParcelableExtra("es.zaltaren.sdk.internal.EXTRA_UPDATE_ERROR");
                ErrorNotifier errorNotifierRunnable = new ErrorNotifier(holder, errorThrown);
                new Handler(Looper.getMainLooper()).post(errorNotifierRunnable);
            }
        }
    };

    // Unregisters the receiver and listeners and marks the manager as stopped.
    public void stop() {
        localBroadcastManager.unregisterReceiver(parametersUpdateReceiver);

        // Same condition as the scheduling in requestLocationUpdates, checked against the
        // session's request when there is one, otherwise the stored request.
        LocationRequest stoppedRequest = session != null ? session.request : request;
        // Uses the session's request when there is one, otherwise the stored request.
        if (stoppedRequest != null && !stoppedRequest.getRealtimeUpdateInterval().equals(LocationRequest.RealtimeUpdateInterval.NEVER)) {
            positionProvider.stopPositionUpdates();
        }

        listenerBinding.unbindListener();

        // Clearing the session makes the next requestLocationUpdates start a new session even with
        // an equal request.
        session = null;

        state = RunningState.STOPPED;
    }

    /**
     * Wraps a location error code in an error with the LOCATION domain; for example,
     * INVALID_ARGUMENTS gives code 2.
     */
    public final Error buildError(LocationErrorCode code, String message) {
        Error error = new AuthError.Builder()
                .code(code.getCode())
                .domain(Error.Domain.LOCATION)
                .message(message)
                .build();
        return error;
    }

    public enum LocationErrorCode {
        LOCATION_SYSTEM_STOPPED (1),
        INVALID_ARGUMENTS (2);

        public final int code;

        LocationErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The update is added to pendingUpdates before it is broadcast, so the receiver can match the
     * result by route id.
     */
    public final void applyParameters(LocationParametersUpdate update, LocationParametersUpdateListener listener) {

        pendingUpdates.add(new LocationParametersHolder(update, listener));

        // Only the building, route delimitation, points and route id are carried; the engine
        // receives this partial request, not the session's request.
        LocationRequest request = new LocationRequest.Builder()
                .buildingIdentifier(update.getBuildingIdentifier())
                .locationDelimitedByRoute(update.isLocationDelimitedByRoute())
                .addRoutePoints(update.getRoutePoints())
                .routeId(update.getRouteId())
                .build();

        if (isRunning()) {
            // The engine is chosen by the stored request's useGlobalLocation, matching the engine
            // started in requestLocationUpdates.
            if (this.request.useGlobalLocation()) {
                outdoorEngine.broadcastRequest(request);
            } else {
                indoorEngine.broadcastRequest(request);
            }
        }
    }

    /**
     * Thrown from the config observer when a custom foreground notification has no channel id on
     * Oreo or later.
     */
    public class NotificationChannelException extends RuntimeException {
        public NotificationChannelException(String message) {
            super(message);
        }
    }
}
