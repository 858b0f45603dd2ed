package es.zaltaren.sdk.calibration;

import es.zaltaren.sdk.model.calibration.CalibrationReport;
import es.zaltaren.sdk.model.calibration.CalibrationScans;
import es.zaltaren.sdk.model.calibration.LocalCalibration;
import es.zaltaren.sdk.model.calibration.RemoteCalibration;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.utils.Handler;

import java.io.IOException;
import java.util.List;

/**
 * This class allows the generation of radio maps (composed of BLE / WiFi / GT scans).
 */
public interface CalibrationManager {
  /**
   * Enumeration containing the possible codes that can return the {@link
   * CalibrationListener#onError(Code)}
   */
  enum Code {
    /**
     * In this manager only cancelOngoingCalibrationForWifiThrottling reports a code,
     * WIFI_THROTTLED. It marks the session as not started, but it does not run stop(). The service
     * and the positioning listener are left as they were.
     */
    TIMEOUT, EMPTY_SCAN, NOT_ENOUGH_SCANS, WIFI_THROTTLED, UNKNOWN
  }

  /**
   * Start recording the calibration. The recording will last until {@link CalibrationManager#stop}
   * is called.
   *
   * @param request        Request to determine the configuration of the calibration.
   * @param startPoint     Point from which the calibration will be recorded.
   * @param calibrationListener Listener where all callbacks will be notified (every new position,
   *                            completion or
   *                            error).
   */
  void start(CalibrationRequest request, Coordinate startPoint,
      CalibrationListener calibrationListener);

  /**
   * Invoke this method to add a new position to the GT.
   *
   * @param coordinate Coordinate to add.
   * @return true if added.
   */
  boolean add(Coordinate coordinate);

  /**
   * Stops the calibration.
   *
   * @return the report of the calibration.
   */
  CalibrationReport stop();

  /**
   * Stops the calibration and invalidate the calibration. Further operations with this {@link
   * CalibrationManager} will trigger an {@link IllegalStateException}
   */
  void cancel();

  /**
   * This method cancels the ongoing calibration due to Wifi throttling issues.
   */
  void cancelOngoingCalibrationForWifiThrottling();

  /**
   * Get the current calibration.
   *
   * @return The current calibration.
   */
  LocalCalibration getCurrentCalibration();

  /**
   * Gets all the calibrations stored in the device
   */
  List<LocalCalibration> getSavedCalibrations();

  /**
   * @return Checks whether if there is any ongoing calibration or not
   */
  boolean isCalibrating();

  /**
   * Considers the previous step to be a valid one.
   *
   * @return New report.
   */
  CalibrationReport redoPoint();

  /**
   * Removes the last point and stops the calibration.
   *
   * @return New report.
   * @deprecated Use {@link CalibrationManager#undoPoint()} instead.
   */
  @Deprecated
  CalibrationReport removeLast();

  /**
   * Saves the calibration.
   */
  LocalCalibration save() throws IOException;

  /**
   * Delete a list of calibrations stored locally in the device
   *
   * @param localCalibrations to be deleted
   */
  void delete(List<LocalCalibration> localCalibrations);

  /**
   * Deletes a list of calibrations from the cloud
   *
   * @param building the building from which the calibrations will be deleted
   * @param remoteCalibrations calibrations that wish to be deleted
   * @param handler callbacks will be notified using this handler
   */
  void delete(Building building, List<RemoteCalibration> remoteCalibrations,
      Handler<Object> handler);

  /**
   * Disables a list of calibrations
   *
   * @param building the building where the calibrations are placed
   * @param calibrations calibrations that wish to be disabled
   * @param handler callbacks will be notified using this handler
   */
  void disableCalibrations(Building building, List<RemoteCalibration> calibrations,
      Handler<Object> handler);

  /**
   * Enables a list of calibrations
   *
   * @param building the building where the calibrations are placed
   * @param calibrations calibrations that wish to be enabled
   * @param handler callbacks will be notified using this handler
   */
  void enableCalibrations(Building building, List<RemoteCalibration> calibrations,
      Handler<Object> handler);

  /**
   * Undoes a point.
   *
   * @return New report.
   */
  CalibrationReport undoPoint();

  /**
   * Uploads the local calibrations to the cloud
   *
   * @param localCalibrations to be uploaded
   * @param handler callbacks will be notified using this handler
   */
  void upload(List<LocalCalibration> localCalibrations, Handler<List<LocalCalibration>> handler);

  /**
   * Fetches the wifi scans of a floor
   *
   * @param floor where the scans should be fetched from
   * @param handler callbacks will be notified using this handler
   */
  void fetchWifiScans(Floor floor, Handler<List<CalibrationScans>> handler);

  /**
   * Fetches the ble scans of a floor
   *
   * @param floor where the scans should be fetched from
   * @param handler callbacks will be notified using this handler
   */
  void fetchBleScans(Floor floor, Handler<List<CalibrationScans>> handler);

  /**
   * Fetches the GT scans of a floor
   *
   * @param floor where the scans should be fetched from
   * @param handler callbacks will be notified using this handler
   */
  void fetchGtScans(Floor floor, Handler<List<CalibrationScans>> handler);

  /**
   * Fetches the Active BLE beacons of a floor
   *
   * @param floor where the beacons should be fetched from
   * @param handler callbacks will be notified using this handler
   */
  void fetchActiveBleScans(Floor floor, Handler<List<CalibrationScans>> handler);

  /**
   * Fetches the Active Wi-Fi of a floor
   *
   * @param floor where the wifi should be fetched from
   * @param handler callbacks will be notified using this handler
   */
  void fetchActiveWifiScans(Floor floor, Handler<List<CalibrationScans>> handler);

  /**
   * Fetches the Active GT scans of a floor
   *
   * @param floor where the scans should be fetched from
   * @param handler callbacks will be notified using this handler
   */
  void fetchActiveGtScans(Floor floor, Handler<List<CalibrationScans>> handler);

  /**
   * Fetches the calibrations placed in a building
   *
   * @param building from where the calibrations should be fetched
   * @param handler callbacks will be notified using this handler
   */
  void fetchCalibrations(Building building, Handler<List<RemoteCalibration>>
      handler);
}
