/*
 * Switches a device between outdoor GPS positioning and indoor building positioning, and delivers
 * the chosen locations to one LocationCallback. start stores the request and callback, sets up
 * either GPS-proximity or scan-based building detection, requests the building list, starts GPS
 * and enters INITIALIZING. applyState(STARTED) then posts the periodic outdoor and
 * building-detection tasks on Handlers. A detected building reaches startIndoor, which hands an
 * indoor request to the LocationController; its updates come back through forwardingListener.
 * Outgoing locations pass through sendLocation, notifyLocation and dispatchLocation, and stop
 * tears down detection, GPS and the posted tasks.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.OutdoorLocationOptions;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScopeKt;

@SuppressWarnings("WeakerAccess")
public final class IndoorOutdoorLocator {
  /**
   * Logs each step of the flow; stop calls closeAndUpload on it before tearing anything else down.
   */
  public final IndoorOutdoorLogger logger = new DebugIndoorOutdoorLogger();

  public Context context;

  /**
   * Scanner shared through SdkState. start only asks it for a notification on the scan-based path,
   * and stop stops it only when a buildingDetector exists.
   */
  public final ScannerManager scanner = SdkState.scannerManager;
  public GeofencePolygonIndex calibrationHelper;
  /**
   * Read by findBuilding, notifyLocation and dispatchLocation without a null check, so it must be
   * set before locations flow.
   */
  public List<Building> buildings;
  public String buildingIdentifier = "";

  public LocationController indoorManager = new LocationController();
  public GpsLocationProvider outdoorLocator = new GpsLocationProvider();
  /**
   * Receiver of states, errors and locations. sendLocation, sendError and setState check it for
   * null, while notifyLocation and forwardingListener call it directly.
   */
  public LocationCallback listener;
  /**
   * Starts as STOPPED. applyState(STARTED) refuses to start again while it is STARTED, and stop
   * does its main teardown only when it is not STOPPED.
   */
  public OutdoorLocationState state = OutdoorLocationState.STOPPED;
  public LocationRequest locationRequest;
  /**
   * Indoor request last built by startIndoor, carrying the detected building identifier and any
   * route points; before that it is an empty default.
   */
  public LocationRequest indoorRequest = new LocationRequest.Builder().build();
  /**
   * Timeout given to start and passed on to positionStore.startInternal when an indoor session
   * begins.
   */
  public long indoorTimeout;

  public BuildingDetectionScheduler buildingDetector;
  public static final int DEFAULT_VALUE = 0;
  public OrganizationBuildingsDownloader coroutineJob;
  /**
   * These counters and fix flags are reset to zero and false by start on every run.
   */
  public int retryCount = 0;
  public boolean hasOutdoorFix = false;
  public boolean hasIndoorFix = false;
  public NearestPositionFinder gpsProximityDetector;
  /**
   * Stays OUTDOOR unless applyState(STARTED) finds global location disabled, which switches it to
   * INDOOR.
   */
  public Environment2.EnvironmentType positioningMode = Environment2.EnvironmentType.OUTDOOR;
  public boolean prioritizeIndoor = false;

  // Outdoor
  public Handler outdoorHandler;
  /**
   * Outdoor loop task and its period, chosen by applyState(STARTED); stop removes the pending task
   * from outdoorHandler.
   */
  public Runnable outdoorRunnable;
  public int outdoorInterval;

  /**
   * Set by start to an IndoorOutdoorClassifier; dispatchLocation casts it back to read
   * averageSignal, so start must run before any dispatch.
   */
  public Environment2 outdoorStrategy;
  public int outdoorCount = 0;

  /**
   * Building detection loop, posted by applyState(STARTED) with a first delay of 1000 ms; stop
   * removes the pending task.
   */
  public Handler indoorHandler;
  public Runnable indoorRunnable;
  public int indoorCount = 0;
  public LocationDispatcher positionDispatcher = new LocationDispatcher();
  public PassableChecker positionSmoother = new PassableChecker();
  /**
   * Receives indoor updates from the LocationController. Locations are forwarded only when the
   * request uses dead reckoning, while states and errors always pass straight to listener.
   */
  public final LocationCallback forwardingListener = new LocationCallback() {
    @Override public void onLocationChanged(Location location) {
      if (locationRequest.useDeadReckoning()) {
        notifyLocation(location);
      }
    }

    @Override public void onStateChanged(OutdoorLocationState state) {
      listener.onStateChanged(state);
    }

    @Override public void onError(es.zaltaren.sdk.error.Error error) {
      listener.onError(error);
    }
  };

  /**
   * Cleared by every indoor location that is sent; while it is true, sendGpsLocation sends
   * nothing.
   */
  public boolean sendingPaused = false;
  /**
   * Time of the last GPS send, with -1 meaning none yet, so the first sendGpsLocation is never
   * throttled; stop resets it to -1.
   */
  public long lastSendTime = -1;
  /**
   * Minimum spacing of GPS sends in milliseconds. start replaces this default with the request's
   * update interval, and a value of 0 or less turns throttling off.
   */
  public int sendIntervalMs = 6000;

  /**
   * Posts runnable on handler after delay milliseconds.
   */
  public static void schedule(IndoorOutdoorLocator locator, Runnable runnable, Handler handler, int delay) {
    handler.postDelayed(runnable, delay);
  }

  /**
   * Drops the current indoor session through indoorManager.reset and leaves GPS and the scheduled
   * tasks running.
   */
  public static void stopIndoor(IndoorOutdoorLocator locator) {
    locator.indoorManager.reset();
    locator.logger.log("stop indoor");
  }

  /**
   * Same as the other overload, with the handler and runnable parameters swapped.
   */
  public static void schedule(IndoorOutdoorLocator locator, Handler handler, Runnable runnable, int delay) {
    handler.postDelayed(runnable, delay);
  }

  /**
   * Logs a one-line summary and passes the location to notifyLocation. The last field is y for
   * indoor or longitude for outdoor, held in lastValue so the accuracy suffix is appended once,
   * e.g. "outdoor lat: 1.5 lon: 2.5 acc: 10.0".
   */
  public final void sendLocation(Location location) {
    StringBuilder builder = new StringBuilder();
    double lastValue;
    if (location.isIndoor()) {
      // An indoor location reopens GPS sending that sendingPaused may have blocked.
      sendingPaused = false;
      CartesianCoordinate cartesianCoordinate = location.getCartesianCoordinate();
      builder.append("indoor");
      builder.append(" building: ");
      builder.append(location.getBuildingIdentifier());
      builder.append(" floor: ");
      builder.append(location.getFloorIdentifier());
      builder.append(" x: ");
      builder.append(cartesianCoordinate.getX());
      builder.append(" y: ");
      lastValue = cartesianCoordinate.getY();
    } else {
      Coordinate coordinate = location.getCoordinate();
      builder.append("outdoor");
      builder.append(" lat: ");
      builder.append(coordinate.getLatitude());
      builder.append(" lon: ");
      lastValue = coordinate.getLongitude();
    }
    builder.append(lastValue).append(" acc: ").append(location.getAccuracy());
    // Records whether the last delivered location was indoor before the listener sees it.
    indoorManager.lastLocationIndoor = location.isIndoor();
    logger.log("send location: " + builder.toString());
    // Without a listener the location is only logged.
    if (listener != null) {
      notifyLocation(location);
    }
  }

  /**
   * The first building with an equal identifier wins. With no match this returns
   * Building.NOT_FOUND, never null.
   */
  public static Building findBuilding(IndoorOutdoorLocator locator, String identifier) {
    Building result = Building.NOT_FOUND;
    for (Building building : locator.buildings) {
      if (building.getIdentifier().equals(identifier)) {
        result = building;
        break;
      }
    }
    return result;
  }

  /**
   * Chooses between the controller's last indoor location and a GPS send. For example, with an
   * outdoor fix at 100000 ms and an indoor one at 130000 ms, the indoor location is re-sent
   * stamped with the current time; an indoor fix at 129999 ms sends GPS instead.
   */
  public static void sendLastKnownPosition(IndoorOutdoorLocator locator) {
    locator.logger.log("sendLastKnownPosition");
    Location lastKnownForIndoor;
    LocationController locationController = locator.indoorManager;
    // Reads lastLocation while holding the controller's monitor.
    synchronized (locationController) {
      lastKnownForIndoor = locationController.lastLocation;
    }
    if (lastKnownForIndoor != null) {
      android.location.Location outdoorLocation = locator.outdoorLocator.lastLocation;
      // If there is an indoor location but no GPS lastLocation, nothing is sent at all, not even
      // the indoor location.
      if (outdoorLocation == null) {
        return;
      }

      long timestampIndoor = lastKnownForIndoor.getTime();
      long timestampOutdoor = outdoorLocation.getTime();
      locator.logger.log(String.format("sendLastKnownPosition: timestampIndoor: %s timestampOutdoor: %s",
          timestampIndoor, timestampOutdoor));
      // Prefer the indoor location when it is at least half a minute newer than the outdoor one
      if (timestampOutdoor + DateUtils.MINUTE_IN_MILLIS / 2 <= timestampIndoor) {
        Location.Builder locationBuilder = new Location.Builder(lastKnownForIndoor);
        Location lastKnown = locationBuilder.timestamp(System.currentTimeMillis()).build();

        locator.sendLocation(lastKnown);

      } else {
        locator.sendGpsLocation();
      }
    } else {
      // With no indoor location yet, GPS decides; sendGpsLocation may still send nothing because
      // of the pause, the interval or a missing fix.
      locator.sendGpsLocation();
    }
  }

  /**
   * Closes the logger, then stops scan-based detection and cancels the download job whenever a
   * detector exists, even when already STOPPED. The remaining teardown runs only from a
   * non-STOPPED state and ends by reporting STOPPED.
   */
  public void stop() {
    logger.log("Stop indoor-outdoor");
    logger.closeAndUpload();

    if (buildingDetector != null) {
      scanner.stop();
      buildingDetector.stop();
      if (coroutineJob != null) {
        CoroutineScopeKt.cancel(coroutineJob, null);
      }
    }

    if (state == OutdoorLocationState.STOPPED) return;

    indoorManager.reset();

    if (outdoorLocator.started) {
      outdoorLocator.stop();
    }

    // Clearing the send time lets the first GPS send of the next run go out immediately.
    lastSendTime = -1;
    // Removes any pending posts of the two tasks from their handlers.
    if (indoorHandler != null && indoorRunnable != null) {
      indoorHandler.removeCallbacks(indoorRunnable);
    }
    if (outdoorHandler != null && outdoorRunnable != null) {
      outdoorHandler.removeCallbacks(outdoorRunnable);
    }

    setState(OutdoorLocationState.STOPPED);
  }


  /**
   * Outdoor locations go to dispatchLocation and the listener unchanged. Indoor ones are matched
   * to a building by identifier, and the loop has no break, so the last match wins. For a movable
   * building with a GPS lastLocation, the location is rebuilt with GPS latitude, longitude and
   * accuracy and the current time. It keeps the building, floor, cartesian point, quality, custom
   * fields, bearing, pitch, roll and device id.
   */
  public void notifyLocation(Location location) {
    if (location.isOutdoor()) {
      dispatchLocation(location, null);
      listener.onLocationChanged(location);
    } else {
      Building movableBuilding = null;
      for (Building building : buildings) {
        if (building.getIdentifier().equals(location.getBuildingIdentifier())) {
          movableBuilding = building;
        }
      }
      Location.Builder locationBuilder = new Location.Builder(location);
      // A movable building without a GPS fix keeps the indoor position but still gets a
      // LocationContext naming the building.
      if (movableBuilding != null && BuildingCustomFieldsUtils.isMovable(movableBuilding)) {
        android.location.Location androidLocation = outdoorLocator.lastLocation;
        if (androidLocation != null) {
          Point point = new Point(location.getPosition().getBuildingIdentifier(),
              location.getPosition().getFloorIdentifier(),
              new Coordinate(androidLocation.getLatitude(), androidLocation.getLongitude()),
              location.getPosition().getCartesianCoordinate());

          locationBuilder = new Location.Builder(System.currentTimeMillis(), location.getProvider(), point,
              androidLocation.getAccuracy());
          locationBuilder.quality(location.getQuality());
          locationBuilder.customFields(location.getCustomFields());
          locationBuilder.cartesianBearing(location.getBearing(), location.getCartesianBearing(),
              location.getBearingQuality());
          locationBuilder.pitch(location.getPitch());
          locationBuilder.roll(location.getRoll());
          locationBuilder.deviceId(location.getDeviceId());
        }

        // The context carries the movable building, so positionDispatcher receives it with the
        // location.
        LocationContext locationContext = new LocationContext(locationBuilder.build());
        locationContext.building = movableBuilding;
        dispatchLocation(locationBuilder.build(), locationContext);
      } else {
        dispatchLocation(locationBuilder.build(), null);
      }

      listener.onLocationChanged(locationBuilder.build());
    }
  }

  /**
   * Acts on a requested state: INITIALIZING posts an InitializationChecker after 1000 ms, STARTED
   * sets up the loops, STOPPED runs stop, and NO_OUTDOOR_LOCATION is only reported. Handlers made
   * with the no-argument constructor bind to the calling thread's Looper, so this must run on a
   * thread that has one.
   */
  public final void applyState(OutdoorLocationState state) {
    switch (state) {
      case INITIALIZING:
        Handler handler = new Handler();
        handler.postDelayed(new InitializationChecker(this, handler), 1000);
        setState(OutdoorLocationState.INITIALIZING);
        break;
      case STARTED:
        Logger.log("Start building detection", "time_measurement");
        // A second start while STARTED reports error 8000 and leaves the running loops untouched.
        if (this.state == OutdoorLocationState.STARTED) {
          sendError(ErrorFactory3.createError(8000, "The Positioning Service is already running, please stop it first"));
          break;
        }
        final OutdoorLocationOptions options = locationRequest.getOutdoorLocationOptions();
        // There are three outdoor modes. With global location off, the mode becomes INDOOR and GPS
        // stops. A compute interval of 0 uses EnvironmentDetectionTask every 1000 ms, and any
        // other value, e.g. 5000, runs SatelliteScanTask at that interval.
        if (!locationRequest.useGlobalLocation()) {
          positioningMode = Environment2.EnvironmentType.INDOOR;
          outdoorLocator.stop();
        } else if (options.getComputeInterval() == 0) {
          handler = new Handler();
          outdoorRunnable = new EnvironmentDetectionTask(this);
          outdoorInterval = 1000;
          outdoorHandler = handler;
          handler.postDelayed(outdoorRunnable, 1000);
        } else {
          int interval = options.getComputeInterval();
          handler = new Handler();
          outdoorRunnable = new SatelliteScanTask(this);
          outdoorInterval = interval;
          outdoorHandler = handler;
          handler.postDelayed(outdoorRunnable, interval);
        }
        // Building detection is scheduled in every mode, including indoor-only.
        indoorHandler = new Handler();
        indoorRunnable = new BuildingDetectionTask(this, indoorHandler);
        indoorHandler.postDelayed(indoorRunnable, 1000);
        setState(OutdoorLocationState.STARTED);
        break;
      case STOPPED:
        stop();
        break;
      case NO_OUTDOOR_LOCATION:
        setState(OutdoorLocationState.NO_OUTDOOR_LOCATION);
        break;
    }
  }

  /**
   * Skipped when the request's realtime update interval is NEVER. Otherwise it finds the building
   * whose center is nearest the location's coordinate, using Android distanceTo in metres, and
   * passes its identifier and the classifier's average signal to positionDispatcher. With no
   * buildings the identifier stays empty, and on a tie the earlier building is kept because the
   * comparison is strict.
   */
  public final void dispatchLocation(Location rawLocation, LocationContext locationContext) {
    if (locationRequest.getRealtimeUpdateInterval() != LocationRequest.RealtimeUpdateInterval.NEVER) {
      Coordinate geoPoint = rawLocation.getCoordinate();
      Collection<? extends Building> buildingList = buildings;

      android.location.Location queryLocation = new android.location.Location("");
      queryLocation.setLatitude(geoPoint.getLatitude());
      queryLocation.setLongitude(geoPoint.getLongitude());

      String identifier = "";
      float minimumDistance = Float.MAX_VALUE;
      for (Building building : buildingList) {
        android.location.Location buildingLocation = new android.location.Location("");
        buildingLocation.setLatitude(building.getCenter().getLatitude());
        buildingLocation.setLongitude(building.getCenter().getLongitude());
        float dist = buildingLocation.distanceTo(queryLocation);

        if (dist < minimumDistance) {
          minimumDistance = dist;
          identifier = building.getIdentifier();
        }
      }
      float snr = ((IndoorOutdoorClassifier) outdoorStrategy).averageSignal;
      // A context from notifyLocation that carries a movable building is passed through; otherwise
      // a new one wraps the location.
      if (locationContext != null) {
        positionDispatcher.onLocationUpdate(rawLocation, identifier, snr, locationContext);
      } else {
        positionDispatcher.onLocationUpdate(rawLocation, identifier, snr, new LocationContext(rawLocation));
      }
    }
  }

  /**
   * Synchronized, so two callers cannot both pass the interval check before lastSendTime is
   * updated. For example, with sendIntervalMs 6000 and the last send at 10000 ms, a call at 14000
   * ms returns and one at 16000 ms sends.
   */
  public final synchronized void sendGpsLocation() {
    if (sendingPaused) return;

    if (lastSendTime != -1 && sendIntervalMs > 0) {
      if (System.currentTimeMillis() - lastSendTime < sendIntervalMs) {
        return;
      }
    }

    // A current GPS-provider fix (listenerLocation) is preferred over lastLocation. With neither,
    // nothing is sent and lastSendTime is left as it was.
    android.location.Location location = outdoorLocator.listenerLocation;
    if (location == null) {
      location = outdoorLocator.lastLocation;
    }

    if (location != null) {
      Point point = new Point(new Coordinate(location.getLatitude(), location.getLongitude()));

      // The SDK location is stamped with the current time rather than the GPS fix time, and
      // carries the GPS accuracy and bearing and the SDK device id.
      Location lastKnown = new Location.Builder(System.currentTimeMillis(), "ZALTAREN_PROVIDER",
          point, location.getAccuracy())
          .deviceId(String.valueOf(ZaltarenSdk.getDeviceID()))
          .bearing(Angle.fromDegrees(location.getBearing()))
          .build();
      sendLocation(lastKnown);

      lastSendTime = System.currentTimeMillis();
    }
  }

  /**
   * Resets the run flags, then configures GPS limits and building detection from the request. It
   * requests the buildings through BuildingsLoadHandler, creates the signal classifier, starts GPS
   * and finally enters INITIALIZING.
   */
  public void start(Context context, LocationCallback listener, LocationRequest locationRequest, long timeout) throws InternalException3, InternalException {

    this.listener = listener;
    this.locationRequest = locationRequest;

    retryCount = 0;
    hasOutdoorFix = false;
    hasIndoorFix = false;

    sendIntervalMs = locationRequest.getOutdoorLocationOptions().getUpdateInterval();
    indoorTimeout = timeout;

    OutdoorLocationOptions.BuildingDetector selector0 = locationRequest.getOutdoorLocationOptions().getBuildingDetector();

    //We set here the levels for the location manager
    outdoorLocator.maxAccuracy = this.locationRequest.getOutdoorLocationOptions().getMinimumOutdoorLocationAccuracy();
    outdoorLocator.enabled = this.locationRequest.getOutdoorLocationOptions().isOutdoorPositionsEnabled();
    // GPS_PROXIMITY detection uses NearestPositionFinder and starts no scanner or
    // BuildingDetectionScheduler, so buildingDetector is not replaced.
    if (selector0 == OutdoorLocationOptions.BuildingDetector.GPS_PROXIMITY) {
      indoorManager.centerPositionDuringTransition = false;
      gpsProximityDetector = new NearestPositionFinder();
    } else {
      // Wi-Fi and BLE scanning are each enabled if either the request or the selected detector
      // asks for it.
      boolean shouldUseWifi = locationRequest.useWifi() || selector0.useWifi();
      boolean shouldUseBle = locationRequest.useBle() || selector0.useBle();
      LocationConfig.ignoreWifiThrottling = locationRequest.isIgnoreWifiThrottling();
      indoorManager.centerPositionDuringTransition = locationRequest.getOutdoorLocationOptions().centerPositionInBuildingDuringTransition();
      scanner.showNotification(null, shouldUseWifi, shouldUseBle, this.locationRequest.autoEnableBleDuringPositioning().booleanValue());
      // Scan-based detection matches scans through ApMatcher over the database's modelApsDao, with
      // its work on Dispatchers.IO.
      ApMatcher modelApsRepository = new ApMatcher(SdkState.database.modelApsDao(), 1);
      buildingDetector = new BuildingDetectionScheduler(new ScanCoordinator(
          selector0, scanner, modelApsRepository,
          logger, Dispatchers.getIO()));
      buildingDetector.start();
      logger.log("scansBasedBuildingDetector: : start");
    }


    prioritizeIndoor = ZaltarenSdk.configuration().hasToPrioritizeIndoorOverGps();

    NetworkOptionsData networkOptions = new NetworkOptionsData(new NetworkOptionsData.Builder());
    BuildingFetcher buildingsService = SdkState.apiClient;
    // The building list is fetched asynchronously and its result is handled by a
    // BuildingsLoadHandler bound to this locator.
    buildingsService.fetchBuildings(networkOptions, (es.zaltaren.sdk.utils.Handler) new BuildingsLoadHandler(this));

    this.context = context;

    outdoorCount = 0;
    indoorCount = 0;
    OutdoorLocationOptions options = locationRequest.getOutdoorLocationOptions();
    // The classifier's thresholds come from the outdoor options, and dispatchLocation later reads
    // its averageSignal.
    IndoorOutdoorClassifier classifier = new IndoorOutdoorClassifier();
    outdoorStrategy = classifier;
    classifier.thresholds = SnrThresholdConfig.fromOptions(options);
    outdoorLocator.start(context);
    applyState(OutdoorLocationState.INITIALIZING);
  }

  /**
   * Begins indoor positioning for a detected building. With an always-on or absent scan detector,
   * a session already running for this building is kept and one for another building is reset.
   * Otherwise the scan detector is stopped, now that a building is known.
   */
  public final void startIndoor(Building building) {
    if (locationRequest.getOutdoorLocationOptions().isScansBasedDetectorAlwaysOn() || buildingDetector == null) {
      if (indoorManager.isRunning()) {
        if (indoorManager.buildingId.equals(building.getIdentifier())) {
          return;
        }
        indoorManager.reset();
      }
    } else {
      buildingDetector.stop();
      logger.log("scansBasedBuildingDetector: : stop");
    }

    Logger.log("Building detected - "+ building.getIdentifier(), "time_measurement");
    // The indoor request copies the original one with the detected building identifier set.
    LocationRequest.Builder newRequestBuilder = new LocationRequest.Builder(locationRequest).buildingIdentifier(building.getIdentifier());
    if (locationRequest.isLocationDelimitedByRoute()) {
      List<Point> routePoints = new ArrayList<>();
      // Route points given in the request are already copied by the builder; the building's
      // points for this device are added only when it has none, and an empty result adds none.
      if (locationRequest.getRoutePoints().size() == 0) {
        routePoints = building.routePointsForDevice(ZaltarenSdk.getDeviceID());
      }
      if (routePoints.size() > 0) {
        newRequestBuilder.addRoutePoints(routePoints);
      }
    }
    LocationRequest request = newRequestBuilder.build();
    indoorRequest = request;
    LocationController controller = indoorManager;
    LocationCallback locationCallback = forwardingListener;
    long timeout = indoorTimeout;
    // A controller that is still running is left as it is; only the stored request and the logs
    // change.
    if (!controller.isRunning()) {
      controller.listener = locationCallback;
      long currentTimeMillis = System.currentTimeMillis();
      // Restart unless the same building was found without calibrations less than 20 minutes ago
      if (!controller.buildingId.equals(request.getBuildingIdentifier())
          || controller.state != LocationController.LocationState.BUILDING_WITH_NO_CALIBRATIONS
          || currentTimeMillis - controller.startTime >= 1200000L) {
        // Clearing lastLocation makes sendLastKnownPosition fall back to GPS until the new session
        // reports.
        controller.lastLocation = null;
        controller.locationCount = 0;
        controller.state = LocationController.LocationState.STARTING;
        controller.startTime = System.currentTimeMillis();
        controller.buildingId = request.getBuildingIdentifier();
        SdkState.positionStore.startInternal(request, controller.locationListener, false, timeout, false);
      }
    }
    logger.log("Starting indoor at " + building.getIdentifier());
    logger.log("Indoor LocationRequest: " + indoorRequest);
  }

  /**
   * Assigns the flag and returns the value assigned.
   */
  public static boolean setHasOutdoorFix(IndoorOutdoorLocator locator, boolean hasOutdoorFix) {
    return locator.hasOutdoorFix = hasOutdoorFix;
  }

  public static boolean setHasIndoorFix(IndoorOutdoorLocator locator, boolean hasIndoorFix) {
    return locator.hasIndoorFix = hasIndoorFix;
  }

  public final void sendError(es.zaltaren.sdk.error.Error error) {
    logger.log("send error: " + error);
    if (listener != null) listener.onError(error);
  }

  /**
   * The state is stored and logged even without a listener, so stop's STOPPED check holds either
   * way.
   */
  public void setState(OutdoorLocationState status) {
    state = status;
    logger.log("send state: " + status);
    if (listener != null) listener.onStateChanged(status);
  }
}
