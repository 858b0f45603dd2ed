/*
 * Starts and stops the positioning service for a LocationRequest and relays its results to a
 * LocationListener. startInternal checks permissions and location settings and stops any running
 * service. It then posts a task that records a start time and fetches building info through a
 * LocationRequestHandler. startService starts ZaltarenService only if its timestamp still equals
 * startTimeMillis, and then registers local receivers for poses and sensor errors. startTimeMillis
 * is the shared state: IDLE_STATE means nothing is running, and any other value marks the latest
 * start attempt. startForRoute and broadcastRequest send an update-request intent through local
 * broadcasts instead.
 */
package es.zaltaren.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.v1.ZaltarenService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;

public class LocationRequestManager {

  /**
   * startTimeMillis holds this value when nothing is running or starting.
   */
  public static final int IDLE_STATE = 0;

  /**
   * Its beaconFilters are reset to an empty list whenever a running session is stopped.
   */
  public final LocationConfig locationBuffer;
  public final BuildingFetcher buildingRepository;

  /**
   * Both receivers are registered by startService and are unregistered and nulled by
   * unregisterReceivers.
   */
  public LocationErrorReceiver errorReceiver;
  public PoseReceiver positionReceiver;
  public final Context context;
  public Handler handler;
  public LocalBroadcastManager broadcastManager;

  /**
   * The start task posted by startInternal; stop removes it from the handler so that a queued
   * start never runs.
   */
  public Runnable pendingStart;

  /**
   * Set to the current time when the posted start runs. It goes back to IDLE_STATE on stop, on a
   * building error or on an uncalibrated building.
   */
  public long startTimeMillis = IDLE_STATE;

  public LocationRequestManager(Context context,
                                BuildingFetcher diskRepository,
                                LocationConfig localBuffer) {
    this.context = context;
    this.buildingRepository = diskRepository;
    this.locationBuffer = localBuffer;
    // new Handler() binds to the calling thread's Looper, so the posted start tasks run on the
    // thread that built this manager.
    handler = new Handler();
    broadcastManager = LocalBroadcastManager.getInstance(context);
  }

  /**
   * A request that is not delimited by route, or that already carries route points, is broadcast
   * unchanged. Otherwise the building info is fetched cache-first without images, and the request
   * is rebuilt with this device's route points before it is broadcast. If the fetch fails, nothing
   * is broadcast.
   */
  public synchronized void startForRoute(LocationRequest request) {
    if (!request.isLocationDelimitedByRoute()) {
      broadcastRequest(request);
      return;
    }
    if (request.getRoutePoints().size() > 0) {
      broadcastRequest(request);
      return;
    }

    NetworkOptions networkOptions = new NetworkOptionsImpl.Builder()
        .setPreloadImages(false).setCacheStrategy(NetworkOptions.CacheStrategy.CACHE_FIRST).build();
    NetworkOptionsData.Builder optionsBuilder = new NetworkOptionsData.Builder();
    NetworkOptionsData requestOptions = new NetworkOptionsData(optionsBuilder).applyOptions(networkOptions);

    this.buildingRepository.fetchBuildingInfoCallback(request.getBuildingIdentifier(),
        requestOptions, new es.zaltaren.sdk.utils.Handler<ExtendedBuildingInfo>() {
          @Override
          public void onSuccess(ExtendedBuildingInfo value) {
            LocationRequest.Builder builder = new LocationRequest.Builder(request);
            List<Point> points = value.getBuilding().routePointsForDevice(ZaltarenSdk.getDeviceID());
            // When the building has no route points for this device, the rebuilt copy is broadcast
            // without any.
            if (points.size() > 0) {
              builder.addRoutePoints(points);
            }
            broadcastRequest(builder.build());
          }

          @Override
          public void onFailure(es.zaltaren.sdk.error.Error error) {
          }
        });

  }

  public synchronized void start(LocationRequest request, LocationListener listener, boolean forceRestart,
                    long initializationTimeMillis) {

    // Realtime updates are on unless the request's interval is NEVER.
    startInternal(request, listener, forceRestart, initializationTimeMillis,
        !request.getRealtimeUpdateInterval().equals(LocationRequest.RealtimeUpdateInterval.NEVER));
  }

  public synchronized boolean isRunning() {
    return startTimeMillis != IDLE_STATE;
  }

  /**
   * Sends the request only to receivers in this app process, through LocalBroadcastManager.
   */
  public final void broadcastRequest(LocationRequest request) {
    Intent intent = new Intent("es.zaltaren.sdk.UPDATE_LOCATION_REQUEST");
    intent.putExtra("es.zaltaren.sdk.EXTRA_LOCATION_REQUEST", request);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Starts the ZaltarenService.
   */
  public synchronized void startInternal(final LocationRequest request, final LocationListener listener,
                                  final boolean forceRestart, final long timestamp, final boolean realtime) {
    boolean hasPermissionFine = false;
    // GPS needs fine location permission; without it the listener gets error 8001 and nothing
    // starts.
    if (request.useGps()) {
      hasPermissionFine = ContextCompat.checkSelfPermission(context,
              Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      if (!hasPermissionFine) {
        listener.onError(ErrorFactory3.createError(
            8001,
            "ACCESS_FINE_LOCATION is required to use GPS in global positioning mode"));
        return;
      }
    }

    // Either the coarse or the fine permission is enough for scanning.
    boolean hasPermissionCoarse =
        ContextCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ||
            ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;

    if (!hasPermissionCoarse) {
      listener.onError(ErrorFactory3.createError(8001,
          "ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION are required to scan Bluetooth and Wifi"));
      return;
    }

    boolean locationEnabled = false;
    // On API 23 and later, the GPS or the network provider must be enabled, and an exception from
    // the check counts as disabled. Older versions skip the check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      try {
        locationEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER);
      } catch (Exception ignore) {
      }
    } else {
      locationEnabled = true;
    }

    if (!locationEnabled) {
      listener.onError(ErrorFactory3.createError(8002,
          "Location must be enabled to scan Bluetooth and Wi-FI"));
      return;
    }

    // STARTING is reported before anything is stopped. A running ZaltarenService is stopped even
    // when this manager itself is idle.
    listener.onStatusChanged(LocationStatus.STARTING);
    if (ServiceAliveKeeper.isServiceRunning(context, ZaltarenService.class)) {
      ZaltarenService.stop(context);
    }

    // An earlier start of this manager is fully stopped first, which clears its receivers, beacon
    // filters and any pending task.
    if (startTimeMillis != IDLE_STATE) {
      stop();
    }

    pendingStart = new Runnable() {
      @Override
      public synchronized void run() {
        // The start time is recorded when the task runs, not when it is posted. A later start
        // overwrites it, and that makes this attempt stale.
        long startTime = startTimeMillis = System.currentTimeMillis();

        buildingRepository.fetchBuildingInfoCallback(request.getBuildingIdentifier(),
            new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(null),
            new LocationRequestHandler(LocationRequestManager.this, request, listener,
                startTime, realtime, timestamp));
      }
    };

    // A forced restart is delayed by 500 ms. Otherwise the task is still posted, so it runs after
    // this method returns.
    handler.postDelayed(pendingStart, forceRestart ? 500 : 0);
  }

  /**
   * Stops the ZaltarenService.
   */
  public synchronized void stop() {
    // A start still waiting to run is dropped first; the rest is a no-op while startTimeMillis is
    // idle.
    handler.removeCallbacks(pendingStart);
    if (startTimeMillis == IDLE_STATE) {
      return;
    }

    startTimeMillis = IDLE_STATE;

    // Beacon filters from the last request are dropped so that the next start begins with none.
    locationBuffer.beaconFilters = new ArrayList<>();

    unregisterReceivers();
    ZaltarenService.stop(context);
  }

  public final void unregisterReceivers() {

    // startService also calls this before it registers new receivers, so an earlier pair is
    // replaced rather than stacked.
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
    broadcastManager.unregisterReceiver(positionReceiver);
    broadcastManager.unregisterReceiver(errorReceiver);

    positionReceiver = null;
    errorReceiver = null;
  }

  /**
   * Sets the manager to idle and maps the error for the listener. HTTP 404 becomes error 8006
   * "building not found", code 8005 is passed on unchanged, and any other code goes through
   * ErrorFactory3.fromNetworkError.
   */
  public static void handleBuildingError(LocationRequestManager manager, es.zaltaren.sdk.error.Error error,
                                          LocationListener listener) {
    manager.startTimeMillis = IDLE_STATE;

    switch (error.getCode()) {
      case HttpURLConnection.HTTP_NOT_FOUND:
        listener.onError(ErrorFactory3.createError(8006,
            "The building is not found"));
        break;
      case 8005:
        listener.onError(error);
        break;
      default:
        listener.onError(ErrorFactory3.fromNetworkError(error));
        break;
    }
  }

  /**
   * Finishes a start only for the attempt whose time still matches startTimeMillis. For example,
   * if one start recorded 1000 and a later one recorded 2000, a call carrying 1000 returns without
   * effect.
   */
  public static void startService(LocationRequestManager manager,
                           long startingTime,
                           NavigationRequest2 navigationRequest,
                           long timestamp,
                           LocationListener listener,
                           LocationRequest request,
                           boolean realtime) {
    if (manager.startTimeMillis != timestamp) {
      // Timestamps are not matching, we must check if this is the latest trigger
      return;
    }
    // A source whose fallback URL equals URL.EMPTY makes the manager go idle, and the listener
    // gets the building-not-calibrated error instead of a started service.
    if (navigationRequest.source!=null && URL.EMPTY.equals(navigationRequest.source.fallbackUrl)){
      manager.startTimeMillis=IDLE_STATE;
      listener.onError(ErrorFactory3.buildingNotCalibratedError());
      return;
    }


    ZaltarenService.start(manager.context, request, navigationRequest, startingTime, realtime,
        listener);
    manager.unregisterReceivers();

    // Pose broadcasts go to a PoseReceiver and sensor-error broadcasts go to a
    // LocationErrorReceiver, and both wrap the same listener.
    manager.positionReceiver = new PoseReceiver(listener);
    manager.errorReceiver = new LocationErrorReceiver(listener);

    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(manager.context);
    broadcastManager.registerReceiver(manager.positionReceiver, new IntentFilter("ZALTAREN_POSE"));
    broadcastManager.registerReceiver(manager.errorReceiver,
        new IntentFilter("es.zaltaren.sdk.utils.error.ACTION_SENSOR_ERROR"));
  }

}
