/*
 * Implements the calibration lifecycle on top of a per-run CalibrationSession. start builds a new
 * session, registers it as a listener on the shared positioningState and sends command 1 to
 * CalibrationService. add feeds ground-truth points into the session after converting them to the
 * building's cartesian frame. stop unregisters the session, sends command 2 and returns a report;
 * the session stays so that undoPoint, redoPoint and save can still work on it. save trims the
 * recorded events and writes them to a .calib file, while the remote operations go through
 * SdkState.apiClient.
 */
package es.zaltaren.sdk.calibration.internal;

import org.altbeacon.beacon.Beacon;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import es.zaltaren.sdk.calibration.CalibrationListener;
import es.zaltaren.sdk.calibration.CalibrationManager;
import es.zaltaren.sdk.calibration.CalibrationRequest;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.internal.BuildingFetcher;
import es.zaltaren.sdk.internal.ApiEndpoints;
import es.zaltaren.sdk.internal.BeaconFilterMapper;
import es.zaltaren.sdk.internal.BuildingCacheManager;
import es.zaltaren.sdk.internal.CachedResourceFetcher;
import es.zaltaren.sdk.internal.CalibFileFilter;
import es.zaltaren.sdk.internal.BuildingModel;
import es.zaltaren.sdk.internal.CalibrationSession;
import es.zaltaren.sdk.internal.CalibrationStorage;
import es.zaltaren.sdk.internal.CalibrationStorage2;
import es.zaltaren.sdk.internal.CalibrationUploader;
import es.zaltaren.sdk.internal.DelegatingHandler;
import es.zaltaren.sdk.internal.ErrorFactory;
import es.zaltaren.sdk.internal.FileResponseCache;
import es.zaltaren.sdk.internal.HttpClient;
import es.zaltaren.sdk.internal.JsonParserImpl;
import es.zaltaren.sdk.internal.LocationConfig;
import es.zaltaren.sdk.internal.PositionSample;
import es.zaltaren.sdk.internal.PositioningState;
import es.zaltaren.sdk.internal.ExecutorConfig;
import es.zaltaren.sdk.internal.RepositoryCallback;
import es.zaltaren.sdk.internal.RequestHandler;
import es.zaltaren.sdk.internal.RequestQueue;
import es.zaltaren.sdk.internal.SdkState;
import es.zaltaren.sdk.internal.SensorEvent2;
import es.zaltaren.sdk.internal.ServicePair;
import es.zaltaren.sdk.internal.TimeoutTracker;
import es.zaltaren.sdk.internal.UrlPaths;
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.calibration.CalibrationReport;
import es.zaltaren.sdk.model.calibration.CalibrationScans;
import es.zaltaren.sdk.model.calibration.LocalCalibration;
import es.zaltaren.sdk.model.calibration.RemoteCalibration;
import es.zaltaren.sdk.model.calibration.ScansType;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.utils.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class allows the generation of radio maps (composed of BLE / WiFi / GT scans).
 */
public class CalibrationManagerImpl implements CalibrationManager {

  /**
   * Identifier handed to every CalibrationSession this manager creates.
   */
  public final long calibrationId;
  /**
   * Null before start and after cancel; ensureStarted tests only this field, so most operations
   * still work after stop.
   */
  public CalibrationSession session;
  public CalibrationStorage calibrationContext;
  /**
   * Both scan trackers are passed unchanged into each new session.
   */
  public TimeoutTracker<Beacon> bleScanQueue;
  public TimeoutTracker<ScanResult> wifiScanQueue;
  public CalibrationStorage2 fileStore;
  public String buildingIdentifier;
  public CalibrationUploader uploader;
  public ServicePair fileWriter;
  /**
   * Shared with the positioning pipeline; its listeners list is always changed while holding this
   * object's lock, so the session gets updates only between start and stop.
   */
  public PositioningState positioningState;

  public LocationConfig scanSettings;
  /**
   * Kept so that add converts points with the same building as the start point.
   */
  public CalibrationRequest request;

  public CalibrationManagerImpl(long calibrationId, String buildingIdentifier,
      CalibrationStorage calibrationContext, TimeoutTracker<Beacon> bleScanQueue,
      TimeoutTracker<ScanResult> wifiScanQueue, CalibrationStorage2 fileStore,
      CalibrationUploader uploader, ServicePair fileWriter, PositioningState positioningState,
      LocationConfig scanSettings) {
    this.calibrationId = calibrationId;
    this.buildingIdentifier = buildingIdentifier;
    this.calibrationContext = calibrationContext;
    this.bleScanQueue = bleScanQueue;
    this.wifiScanQueue = wifiScanQueue;
    this.fileStore = fileStore;
    this.uploader = uploader;
    this.fileWriter = fileWriter;
    this.positioningState = positioningState;
    this.scanSettings = scanSettings;
  }

  /**
   * Throws IllegalStateException when there is no session, which is before the first start or
   * after cancel; it does not check whether recording is still running.
   */
  public final void ensureStarted() {
    if (session == null) {
      throw new IllegalStateException("You must invoke start before invoke any operation. If " +
          "cancel is invoked then the calibration is no longer valid, so most of the operations "
          + "over the calibration will dispatch an IllegalArgumentException, check JavaDoc");
    }
  }

  @Override public synchronized void start(CalibrationRequest request,
      Coordinate startPoint,
      CalibrationListener calibrationListener) {
    this.request = request;
    Context context = calibrationContext.context;
    // These static flags are read by CalibrationService when it handles command 1, so they are set
    // before the intent is sent.
    LocationConfig.recordWifi = request.isRecordWifi();
    LocationConfig.recordBle = request.isRecordBle();
    LocationConfig.recordGps = false;
    LocationConfig.calibrating = true;
    Intent intent = new Intent(context, CalibrationService.class);
    // Command 1 is the service's start command and 2 its stop command; both values must match the
    // constants in CalibrationService.
    intent.putExtra("command", 1);
    context.startService(intent);
    // The filtered copy takes its beacon filters from the building's custom fields; it only feeds
    // the scan filters and the virtual-MAC flag, and the session still receives the original
    // request.
    CalibrationRequest filteredRequest = CalibrationRequest.newBuilder(request).beaconFilters(BuildingCustomFieldsUtils.getBeaconFiltersFromCustomFields(request.getBuilding())).build();
    scanSettings.beaconFilters = BeaconFilterMapper.toBeaconIdentifiers(filteredRequest.getBeaconFilters());
    LocationConfig.wifiVirtualMacSupportEnabled = BuildingCustomFieldsUtils.isWifiVirtualMacSupportEnabled(filteredRequest.getBuilding());
    // Each start makes a fresh session with an empty sample list, so points from an earlier run
    // are not carried over.
    this.session =
        new CalibrationSession(calibrationId, new ArrayList<>(), buildingIdentifier,
            request, bleScanQueue, wifiScanQueue, this);
    // Registration happens before the counters are reset and the first point is added.
    synchronized (positioningState) {
      positioningState.listeners.add(session);
    }
    session.started = true;
    session.listener = calibrationListener;
    // Step time, last position and both distances restart from zero so the report counts only this
    // run.
    session.lastStepTimeMillis = 0L;
    session.lastPosition = null;
    session.totalDistance = 0.0F;
    session.totalPedometerDistance = 0.0F;
    session.wifiScanTimes.restart();
    session.bleScanTimes.restart();
    Building building = this.request.getBuilding();
    // The start point becomes the first sample, converted from geographic to cartesian using the
    // building's dimensions, center and rotation; the result of addPosition is not checked here.
    session.addPosition(
        new CoordinateConverter(building.getDimensions(), building.getCenter(), building.getRotation()).toCartesianCoordinate(startPoint));
  }

  @Override public synchronized boolean add(Coordinate coordinate) {
    ensureStarted();
    Building building = request.getBuilding();
    // Returns the session's own verdict on whether the point was accepted, using the same
    // conversion as start.
    return this.session.addPosition(
        new CoordinateConverter(building.getDimensions(), building.getCenter(), building.getRotation()).toCartesianCoordinate(coordinate));
  }

  /**
   * Unregistering first stops new position updates from reaching the session before the service is
   * told to stop scanning; started becomes false, but the session is kept for the report, undo,
   * redo and save.
   */
  @Override public synchronized CalibrationReport stop() {
    ensureStarted();
    synchronized (positioningState) {
      positioningState.listeners.remove(session);
    }
    Context context = calibrationContext.context;
    // Resets the beacon filters held by LocationConfig.instance to an empty list.
    LocationConfig.instance.beaconFilters = new ArrayList<>();
    Intent intent = new Intent(context, CalibrationService.class);
    intent.putExtra("command", 2);
    context.startService(intent);
    session.started = false;
    return session.buildReport();
  }

  /**
   * Not synchronized, so the field is read once into a local; a concurrent cancel that nulls it
   * cannot cause a null dereference here. It only clears started and reports WIFI_THROTTLED, with
   * no service command and no unregistering.
   */
  @Override public void cancelOngoingCalibrationForWifiThrottling() {
    CalibrationSession session = this.session;
    if (session != null){
      session.started = false;
      CalibrationListener listener = session.listener;
      if (listener != null) {
        listener.onError(Code.WIFI_THROTTLED);
      }
    }
  }

  /**
   * Runs stop, then drops the listener, the store and the session itself, so every later call that
   * uses ensureStarted throws.
   */
  @Override public synchronized void cancel() {
    ensureStarted();
    stop();
    session.listener = null;
    session.calibrationStore = null;
    this.session = null;
  }

  /**
   * Drops the last sample, resets scanCount to the remaining count and removes the most recent GT
   * event by scanning backwards. For example, events [GT, WIFI, GT, BLE] lose index 2 and become
   * [GT, WIFI, BLE]. It ends by calling stop and returning that report.
   */
  @Override public synchronized CalibrationReport removeLast() {
    ensureStarted();
    List<PositionSample> points = session.samples;
    if (!points.isEmpty()) {
      session.started = false;
      points.remove(points.size() - 1);
    }
    session.scanCount = session.samples.size();
    BuildingModel.Builder recordBuilder = session.eventBuilder;
    if (recordBuilder.getEventsCount() > 0) {
      session.started = false;
      // Drop the last GT event recorded
      for (int index = recordBuilder.getEventsCount() - 1; index >= 0; index--) {
        if (recordBuilder.getEvents(index).getEventInfoCase() == SensorEvent2.EventInfoCase.GT) {
          recordBuilder.removeEvents(index);
          break;
        }
      }
    }
    return stop();
  }

  /**
   * Works only on a stopped session and returns null otherwise. scanCount grows by one but never
   * past the number of samples; for example 3 of 5 becomes 4, while 5 of 5 stays 5.
   */
  @Override public synchronized CalibrationReport redoPoint() {
    if (session != null && !session.started) {
      if (session.scanCount < session.samples.size()) {
        session.scanCount++;
      }
      return session.buildReport();
    }
    return null;
  }

  /**
   * Works only on a stopped session and returns null otherwise. scanCount never drops below 2; for
   * example 3 becomes 2, and 2 stays 2.
   */
  @Override public synchronized CalibrationReport undoPoint() {
    if (session != null && !session.started) {
      if (session.scanCount > 2) {
        session.scanCount--;
      }
      return session.buildReport();
    }
    return null;
  }

  @Override public synchronized LocalCalibration save() throws IOException {
    ensureStarted();

    // Precondition: the session must report enough scans, otherwise nothing is written.
    if (!this.session.hasEnoughScans()) {
      throw new IllegalStateException("No valid calibration, check the report before save");
    }

    List<PositionSample> points = session.samples;
    // Removes the last sample and makes scanCount match what remains.
    points.remove(points.size() - 1);
    session.scanCount = session.samples.size();

    BuildingModel.Builder recordBuilder = session.eventBuilder;
    // The metadata was set when the session started.
    recordBuilder.setEndTimestamp(System.currentTimeMillis());

    // Keep only the events between the first and the last GT event
    List<SensorEvent2> events = recordBuilder.getEventsList();
    // For events [WIFI, GT, BLE, GT, WIFI] this loop finds first 1 and last 3, so subList(1, 4)
    // keeps [GT, BLE, GT] and drops the scans outside the GT range.
    int firstGtIndex = -1;
    int lastGtIndex = -1;
    for (int index = 0; index < events.size(); index++) {
      if (events.get(index).getEventInfoCase() == SensorEvent2.EventInfoCase.GT) {
        if (firstGtIndex == -1) {
          firstGtIndex = index;
        }
        lastGtIndex = index;
      }
    }
    recordBuilder.clearEvents();
    recordBuilder.addAllEvents(events.subList(firstGtIndex, lastGtIndex + 1));

    // The target is <filename>.calib in the directory held by fileWriter's storage; an existing
    // file with that name is overwritten.
    String filename = session.localCalibration.getFilename();
    File calibrationsDir = fileWriter.calibrationStorage.calibrationsDir;
    File file = new File(calibrationsDir, filename + ".calib");
    FileOutputStream fileStream = null;
    DataOutputStream dataStream = null;
    try {
      fileStream = new FileOutputStream(file);
      dataStream = new DataOutputStream(fileStream);
      // The whole record is written as one length-delimited message, and createFile runs only once
      // that write has succeeded.
      recordBuilder.build().writeDelimitedTo(dataStream);
      session.localCalibration.createFile(calibrationsDir);
    } finally {
      // Errors on close are printed rather than thrown, so an IOException from the write itself is
      // still the one that reaches the caller.
      if (fileStream != null) {
        try {
          fileStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (dataStream != null) {
        try {
          dataStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return this.session.localCalibration;
  }

  /**
   * Lists only the files CalibFileFilter accepts and wraps each one in a LocalCalibration.
   */
  @Override public List<LocalCalibration> getSavedCalibrations() {
    File[] savedCalibFiles = fileStore.calibrationsDir.listFiles(new CalibFileFilter(fileStore));
    List<LocalCalibration> calibrations = new ArrayList<>();
    for (File file : savedCalibFiles) {
      calibrations.add(new LocalCalibration(file));
    }
    return calibrations;
  }

  /**
   * Entries with no file, or whose file is already gone, are skipped; the result of File.delete is
   * ignored.
   */
  @Override public void delete(List<LocalCalibration> localCalibrations) {
    for (LocalCalibration localCalibration : localCalibrations) {
      File file = localCalibration.getFile();
      if (file != null && file.exists()) {
        file.delete();
      }
    }
  }

  /**
   * With an empty list it returns without calling the handler. Otherwise it posts JSON of the form
   * {"building_id": id, "calibration_ids": [...]}, passes the building identifier as the path
   * argument, and reports a JSONException to the handler.
   */
  @Override
  public void delete(Building building, final List<RemoteCalibration> remoteCalibrations,
      Handler<Object> handler) {
    if (remoteCalibrations.isEmpty()) {
      return;
    }
    BuildingFetcher apiClient = SdkState.apiClient;
    String identifier = building.getIdentifier();
    try {
      RequestHandler deleteRequest =
          new RequestHandler<>(apiClient.client, ApiEndpoints.DELETE_CALIBRATIONS, null);
      JSONObject body = new JSONObject();
      body.put("building_id", identifier);
      JSONArray calibrationIds = new JSONArray();
      for (RemoteCalibration remoteCalibration : remoteCalibrations) {
        calibrationIds.put(remoteCalibration.getIdentifier());
      }
      body.put("calibration_ids", calibrationIds);
      deleteRequest.post(body.toString(), new String[]{identifier},
          new RepositoryCallback(apiClient, handler));
    } catch (JSONException e) {
      handler.onFailure(ErrorFactory.exceptionError(e));
    }
  }

  @Override
  public void disableCalibrations(final Building building,
      final List<RemoteCalibration> calibrations, final Handler<Object> handler) {
    // The current server list is fetched first because the update sends the complete set of active
    // IDs rather than a difference; a fetch failure goes to the caller's handler through
    // DelegatingHandler.
    fetchCalibrations(building, new DelegatingHandler<List<RemoteCalibration>>(handler) {
      @Override public void onSuccess(List<RemoteCalibration> remoteCalibrations) {
        if (remoteCalibrations.isEmpty()) {
          handler.onSuccess(null);
        } else {
          // The newest updatedAt among the fetched calibrations is sent along with the ID set.
          Date lastDate = latestUpdatedAt(remoteCalibrations);
          // Currently used IDs minus the ones to disable, with nothing added.
          List<String> calibrationIds = selectCalibrationIds(remoteCalibrations, Collections.<RemoteCalibration>emptyList(), calibrations);
          SdkState.apiClient.updateBuildingMarks(building.getIdentifier(), lastDate.getTime(), calibrationIds, handler);
        }
      }
    });
  }

  @Override
  public void enableCalibrations(final Building building,
      final List<RemoteCalibration> calibrations, final Handler<Object> handler) {
    fetchCalibrations(building, new DelegatingHandler<List<RemoteCalibration>>(handler) {
      @Override public void onSuccess(List<RemoteCalibration> remoteCalibrations) {
        if (remoteCalibrations.isEmpty()) {
          handler.onSuccess(null);
        } else {
          Date lastDate = latestUpdatedAt(remoteCalibrations);
          // Currently used IDs plus the ones to enable, with nothing removed.
          List<String> calibrationIds = selectCalibrationIds(remoteCalibrations, calibrations, Collections.<RemoteCalibration>emptyList());
          SdkState.apiClient.updateBuildingMarks(building.getIdentifier(), lastDate.getTime(), calibrationIds, handler);
        }
      }
    });
  }

  /**
   * Keeps only names ending in .calib and returns without calling the handler when none remain. It
   * groups the files by floor in first-seen order and makes one uploader call per floor. The
   * building identifier of the first file is parsed as an integer and used for every floor.
   */
  @Override public void upload(List<LocalCalibration> localCalibrations,
      Handler<List<LocalCalibration>> handler) {
    ArrayList<LocalCalibration> calibFiles = new ArrayList<>();
    for (LocalCalibration localCalibration : localCalibrations) {
      if (localCalibration.getFilename().endsWith(".calib")) {
        calibFiles.add(localCalibration);
      }
    }
    if (calibFiles.isEmpty()) {
      return;
    }
    ArrayList<Integer> floorIds = new ArrayList<>();
    for (LocalCalibration localCalibration : calibFiles) {
      int floorId = localCalibration.getFloorId();
      if (!floorIds.contains(floorId)) {
        floorIds.add(floorId);
      }
    }
    int uploadedFloors = 0;
    for (Integer floorIdValue : floorIds) {
      int floorId = floorIdValue;
      // Counted before the call, so for floors [3, 5] the flag is true for floor 3 and false for
      // floor 5, the last one.
      uploadedFloors++;
      ArrayList<LocalCalibration> floorCalibrations = new ArrayList<>();
      ArrayList<File> floorFiles = new ArrayList<>();
      for (LocalCalibration localCalibration : calibFiles) {
        if (localCalibration.getFloorId() == floorId) {
          floorCalibrations.add(localCalibration);
          floorFiles.add(localCalibration.getFile());
        }
      }
      // The flag is true while further floors remain to be uploaded
      uploader.uploadCalibrations(Integer.valueOf(calibFiles.get(0).getBuildingIdentifier()), floorId,
          uploadedFloors != floorIds.size(), floorFiles, floorCalibrations, handler);
    }
  }

  @Override public void fetchWifiScans(Floor floor,
      Handler<List<CalibrationScans>> handler) {
    // A null floor or handler makes the call a no-op. The three fetch methods use
    // CALIBRATION_SCANS, and their Active variants use CALIBRATION_USED_SCANS.
    if (floor == null || handler == null) {
      return;
    }
    SdkState.apiClient.fetchScans(ApiEndpoints.CALIBRATION_SCANS, floor, ScansType.WIFI, handler);
  }

  @Override public void fetchBleScans(Floor floor,
      Handler<List<CalibrationScans>> handler) {
    if (floor == null || handler == null) {
      return;
    }
    SdkState.apiClient.fetchScans(ApiEndpoints.CALIBRATION_SCANS, floor, ScansType.BLE, handler);
  }

  @Override public void fetchGtScans(Floor floor,
      Handler<List<CalibrationScans>> handler) {
    if (floor == null || handler == null) {
      return;
    }
    SdkState.apiClient.fetchScans(ApiEndpoints.CALIBRATION_SCANS, floor, ScansType.GT, handler);
  }

  @Override
  public void fetchActiveBleScans(Floor floor,
      Handler<List<CalibrationScans>> handler) {
    if (floor == null || handler == null) {
      return;
    }
    SdkState.apiClient.fetchScans(ApiEndpoints.CALIBRATION_USED_SCANS, floor, ScansType.BLE,
        handler);
  }

  @Override
  public void fetchActiveWifiScans(Floor floor,
      Handler<List<CalibrationScans>> handler) {
    if (floor == null || handler == null) {
      return;
    }
    SdkState.apiClient.fetchScans(ApiEndpoints.CALIBRATION_USED_SCANS, floor, ScansType.WIFI,
        handler);
  }

  @Override
  public void fetchActiveGtScans(Floor floor,
      Handler<List<CalibrationScans>> handler) {
    if (floor == null || handler == null) {
      return;
    }
    SdkState.apiClient.fetchScans(ApiEndpoints.CALIBRATION_USED_SCANS, floor, ScansType.GT, handler);
  }

  /**
   * Builds a cached fetcher for the building's calibrations.json that uses the cache manager's
   * metadata cache, then enqueues it with a SERVER_FIRST cache strategy. checkInitialized must run
   * before metadataCache is read.
   */
  @Override public void fetchCalibrations(Building building,
      Handler<List<RemoteCalibration>> handler) {
    BuildingFetcher apiClient = SdkState.apiClient;
    String identifier = building.getIdentifier();
    String path = UrlPaths.buildingPath(identifier, "calibrations.json");
    HttpClient httpClient = apiClient.client;
    ApiEndpoints.Endpoint endpoint = ApiEndpoints.CALIBRATIONS;
    BuildingCacheManager cacheManager = (BuildingCacheManager) apiClient.cacheManager;
    cacheManager.checkInitialized();
    FileResponseCache cache = cacheManager.metadataCache;
    JsonParserImpl parser = new JsonParserImpl();
    ExecutorConfig reader = new ExecutorConfig();
    CachedResourceFetcher calibrationsRequest = new CachedResourceFetcher<>(httpClient, endpoint,
        path, cache, reader, parser, "fetchCalibrations");
    RequestQueue requestQueue = apiClient.requestQueue;
    NetworkOptions options = new NetworkOptionsImpl.Builder()
        .setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST).build();
    requestQueue.enqueue(BuildingFetcher.settings(options),
        new RepositoryCallback(apiClient, handler), calibrationsRequest, new String[]{identifier},
        apiClient.context);
  }

  /**
   * True only between start and stop, cancel or a Wi-Fi throttling cancel.
   */
  @Override public synchronized boolean isCalibrating() {
    return session != null && session.started;
  }

  /**
   * Throws before start and after cancel, but still returns the calibration after stop.
   */
  @Override public LocalCalibration getCurrentCalibration() {
    ensureStarted();
    return session.localCalibration;
  }

  /**
   * Starts from the epoch, so if no updatedAt is later than the epoch the epoch itself is
   * returned; for dates at 10 and 20 the result is 20.
   */
  private Date latestUpdatedAt(List<RemoteCalibration> remoteCalibrations) {
    Date lastDate = new Date(0L);
    for (RemoteCalibration remoteCalibration : remoteCalibrations) {
      Date updatedAt = remoteCalibration.getUpdatedAt();
      if (updatedAt.after(lastDate)) {
        lastDate = updatedAt;
      }
    }
    return lastDate;
  }

  /**
   * Builds a set, so duplicates collapse and order is lost. Enables are added before disables are
   * removed, so an ID in both lists ends up excluded. For example, used {a, b} with enable {c} and
   * disable {b} gives {a, c}.
   */
  private List<String> selectCalibrationIds(List<RemoteCalibration> allCalibrations,
      List<RemoteCalibration> toEnable, List<RemoteCalibration> toDisable) {
    HashSet<String> calibrationIds = new HashSet<>();
    for (RemoteCalibration remoteCalibration : allCalibrations) {
      if (remoteCalibration.isUsed()) {
        calibrationIds.add(remoteCalibration.getIdentifier());
      }
    }
    for (RemoteCalibration remoteCalibration : toEnable) {
      calibrationIds.add(remoteCalibration.getIdentifier());
    }
    for (RemoteCalibration remoteCalibration : toDisable) {
      calibrationIds.remove(remoteCalibration.getIdentifier());
    }
    return new ArrayList<>(calibrationIds);
  }
}
