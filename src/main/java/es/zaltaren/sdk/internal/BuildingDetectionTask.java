/*
 * Runs one pass of building detection and then reschedules itself through
 * IndoorOutdoorLocator.schedule with a delay of 1000, so every return path leaves it queued on the
 * handler again. The candidate building comes either from the locator's scan-based building
 * detector, with a geofence fallback on the last GPS fix, or, when there is no detector, from the
 * GPS distance to a building. With no candidate, or one that is too far away, it reports the last
 * known global position and stops indoor positioning. Otherwise it refreshes SNR thresholds, may
 * fetch building model info, and either forwards the indoor location or restarts indoor
 * positioning in the new building. It reads and changes shared locator state such as
 * indoorManager, buildingDetector, buildingIdentifier and positioningMode.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;
import android.os.Handler;

import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils;
import es.zaltaren.sdk.location.OutdoorLocationOptions;
import es.zaltaren.sdk.model.cartography.Building;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;

import java.util.Map;

/**
 * <p>Scheduled {@link java.lang.Runnable} that detects the building the user is in and
 * switches between indoor and outdoor positioning accordingly.</p>
 *
 * <p>Without a scans based building detector it uses {@link BuildingDistanceCalculator}
 * to measure the distance to the candidate building.</p>
 */
public class BuildingDetectionTask implements Runnable {

    /**
     * Threshold on indoorManager.outsideCount: at 10 or more, scan-based detection counts as timed
     * out and indoor positioning is stopped.
     */
    private static final int MAX_DETECTION_TIMES = 10;
    /**
     * detectedIdentifier starts at this sentinel and keeps it unless the detector or a geofence
     * supplies a real identifier.
     */
    private static final String NO_BUILDING_DETECTED = "-1";
    public final IndoorOutdoorLocator locator;
    public final Handler handler;

    public BuildingDetectionTask(IndoorOutdoorLocator locator, Handler handler) {
        this.locator = locator;
        this.handler = handler;
    }

    @Override
    public void run() {

        Environment2.EnvironmentType lastEnvironment = locator.positioningMode;

        boolean shouldSendOutdoorLocation;

        Building candidate = null;

        // Scan-based path: a non-null buildingDetector decides the candidate, and the GPS-distance
        // path in the else branch is used only without it.
        if (locator.buildingDetector != null) {
            // Computed once and reused for the final outdoor decision, so a timeout forces outdoor
            // even if a building is detected later in this pass.
            boolean scansBasedBuildingDetectorHasTimedOut = locator.indoorManager.outsideCount >= MAX_DETECTION_TIMES;
            if (locator.indoorManager.hasCalibrations()) {
                // Timed out while positioning indoors: indoor stops. A detector that is already
                // running has its building cleared so it must detect again, and a stopped detector
                // is started.
                if (scansBasedBuildingDetectorHasTimedOut) {
                    locator.logger.log("scansBasedBuildingDetector: : start");
                    IndoorOutdoorLocator.stopIndoor(locator);
                    if (locator.buildingDetector.running) {
                        locator.buildingDetector.buildingId = null;
                        candidate = null;
                    } else {
                        locator.buildingDetector.start();
                        locator.logger.log("scansBasedBuildingDetector: : start");
                    }
                } else {
                    // Not timed out: the building currently being positioned in becomes the
                    // candidate, and a detection below may replace it.
                    candidate = IndoorOutdoorLocator.findBuilding(locator, locator.indoorRequest.getBuildingIdentifier());
                }
            } else if (!locator.buildingDetector.running) {
                locator.buildingDetector.start();
            }
            String detectedIdentifier = NO_BUILDING_DETECTED;
            String detectorBuildingId = locator.buildingDetector.buildingId;
            if (detectorBuildingId != null) {
                detectedIdentifier = detectorBuildingId;
            } else if (locator.buildingDetector.running && locator.calibrationHelper != null) {
                Location loc = locator.outdoorLocator.lastLocation;
                if (loc != null) {
                    // Look for the building whose geofence contains the last GPS location
                    Coordinate latLng2 = new Coordinate(loc.getLatitude(), loc.getLongitude());
                    Point point = locator.calibrationHelper.polygonUtils.getPolygonBuilder().createPoint(latLng2);
                    CoordinateGeofence area = null;
                    for (Map.Entry<CoordinateGeofence, Polygon> entry : locator.calibrationHelper.polygonsByGeofence.entrySet()) {
                        if (point.within(entry.getValue())) {
                            area = entry.getKey();
                            break;
                        }
                    }
                    if (area != null) {
                        detectedIdentifier = area.getBuildingIdentifier();
                    }
                }
            }
            // The loop has no break, so with repeated identifiers the last match in
            // locator.buildings wins. An identifier with no match leaves the earlier candidate in
            // place.
            if (!detectedIdentifier.equals(NO_BUILDING_DETECTED)) {
                locator.logger.log("scansBasedBuildingDetector: building detected: " + detectedIdentifier);

                for (Building building : locator.buildings) {
                    if (building.getIdentifier().equals(detectedIdentifier)) {
                        candidate = building;
                    }
                }
            }

            // Switch to outdoor if we found no building nearby or the scansBasedBuildingDetector has timed out
            shouldSendOutdoorLocation = candidate == null || scansBasedBuildingDetectorHasTimedOut;
        } else {
            // GPS path: with no outdoor fix nothing can be decided, so the pass only reschedules
            // and returns.
            Location googleLocation = locator.outdoorLocator.lastLocation;
            if (googleLocation == null) {
                locator.logger.log("gpsBasedBuildingDetecto: googleLocation is null");
                IndoorOutdoorLocator.schedule(locator, handler, this, 1000);
                return;
            }

            float distance;
            if (locator.indoorManager.hasCalibrations()) {
                candidate = IndoorOutdoorLocator.findBuilding(locator, locator.indoorRequest.getBuildingIdentifier());
                // The fix's accuracy radius is subtracted and the result is clamped at 0; a NaN
                // also becomes 0 because the test is negated. For example, 130 with accuracy 20
                // gives 110, and with accuracy 150 gives 0.
                distance = BuildingDistanceCalculator.distanceToBuilding(candidate, googleLocation) - googleLocation.getAccuracy();
                if (!(distance > 0f)) {
                    distance = 0f;
                }
                googleLocation.getAccuracy();
                locator.logger.log("distance to positioning building: " + distance);
            } else {
                // Without calibrations, the building nearest by GPS proximity is the candidate and
                // its raw distance is used, with no accuracy adjustment.
                candidate = locator.gpsProximityDetector.findNearestBuilding(googleLocation);
                distance = BuildingDistanceCalculator.distanceToBuilding(candidate, googleLocation);
                if (candidate != null)
                    candidate.getName();
                locator.logger.log("distance to nearest building: " + (candidate != null ? candidate.getIdentifier() : null) + " : " + distance);
            }
            if (candidate != null)
                candidate.getName();

            // Outdoor when there is no candidate or the distance exceeds 100: a distance of 110
            // switches to outdoor, while exactly 100 does not.
            shouldSendOutdoorLocation = candidate == null || distance > 100;

        }

        locator.logger.log("shouldSendOutdoorLocation: " + shouldSendOutdoorLocation);

        // Going outdoor: the global position is sent only if the request allows it, and indoor
        // positioning is stopped only when it had calibrations. In that case the scan detector is
        // started again so it can find the next building.
        if (shouldSendOutdoorLocation) {
            if (locator.locationRequest.useGlobalLocation()) {
                IndoorOutdoorLocator.sendLastKnownPosition(locator);
            }
            if (locator.indoorManager.hasCalibrations()) {
                IndoorOutdoorLocator.stopIndoor(locator);
                if (locator.buildingDetector != null) {
                    locator.buildingDetector.start();
                    locator.logger.log("scansBasedBuildingDetector: : start");
                }
            }
            IndoorOutdoorLocator.schedule(locator, handler, this, 1000);
            return;
        }

        // From here candidate is non-null, because both paths set shouldSendOutdoorLocation
        // whenever it was null. Thresholds are rebuilt on every pass and pushed into the outdoor
        // strategy, which must be an IndoorOutdoorClassifier for the cast to succeed.
        OutdoorLocationOptions outdoorLocationOptions = locator.locationRequest.getOutdoorLocationOptions();
        SnrThresholdConfig snrThresholdConfig = SnrThresholdConfig.fromOptions(outdoorLocationOptions);
        IndoorOutdoorClassifier classifier = (IndoorOutdoorClassifier) locator.outdoorStrategy;
        classifier.thresholds = snrThresholdConfig;
        // Model info is fetched only when the options don't override server values and the
        // candidate differs from the stored buildingIdentifier. Because the identifier is stored
        // first, this gives one fetch per building change rather than one per pass.
        if (!outdoorLocationOptions.overrideSnrServervalue() &&
                !locator.buildingIdentifier.equals(candidate.getIdentifier())
                && !candidate.getIdentifier().equals(NO_BUILDING_DETECTED)) {
            locator.buildingIdentifier = candidate.getIdentifier();
            String identifier = candidate.getIdentifier();
            NetworkOptionsData options = new NetworkOptionsData(new NetworkOptionsData.Builder());
            BuildingFetcher buildingManager = SdkState.apiClient;
            ModelRetrievalHandler snrThresholdHandler = new ModelRetrievalHandler(locator, options);
            buildingManager.fetchBuildingModelInfo(identifier, options, new MainThreadHandler(buildingManager, snrThresholdHandler));
        }


        LocationController.LocationState indoorStatus = locator.indoorManager.state;

        locator.logger.log("indoor status: " + indoorStatus);

        if (locator.indoorManager.hasCalibrations()) {
            // The candidate is the building already being positioned in.
            if (candidate.getIdentifier().equals(locator.indoorRequest.getBuildingIdentifier())) {
                // Not in indoor mode, indoor not prioritised and the open-sky detector on: the
                // global position is kept instead of forwarding indoor results.
                if (locator.positioningMode != Environment2.EnvironmentType.INDOOR && !locator.prioritizeIndoor
                        && locator.locationRequest.getOutdoorLocationOptions().enableOpenSkyDetector()) {
                    if (locator.locationRequest.useGlobalLocation()) {
                        IndoorOutdoorLocator.sendLastKnownPosition(locator);
                    }
                } else {
                    LocationController manager = locator.indoorManager;
                    es.zaltaren.sdk.model.location.Location lastLocation;
                    // Reads lastLocation while holding the manager's monitor.
                    synchronized (manager) {
                        lastLocation = manager.lastLocation;
                    }
                    // No indoor fix yet: the not-calibrated error is sent unless the building's
                    // custom fields mark it hidden or power proximity. The global position then
                    // stands in and the pass ends early.
                    if (lastLocation == null) {
                        if (!BuildingCustomFieldsUtils.flag(candidate, "hidden", false) && !BuildingCustomFieldsUtils.isPowerProximity(candidate))
                            locator.sendError(ErrorFactory3.buildingNotCalibratedError());

                        if (locator.locationRequest.useGlobalLocation()) {
                            IndoorOutdoorLocator.sendLastKnownPosition(locator);
                        }
                        IndoorOutdoorLocator.schedule(locator, handler, this, 1000);
                        return;
                    }
                    // The indoor location is forwarded only while the manager is RUNNING or
                    // STARTING; in any other state the global position is sent if allowed.
                    if (indoorStatus == LocationController.LocationState.RUNNING
                            || indoorStatus == LocationController.LocationState.STARTING) {
                        locator.sendLocation(lastLocation);
                    } else if (locator.locationRequest.useGlobalLocation()) {
                        IndoorOutdoorLocator.sendLastKnownPosition(locator);
                    }
                }
            } else {
                // The candidate differs from the requested building, so indoor positioning is
                // restarted in the candidate.
                locator.logger.log(
                        String.format("stop positioning in building %s and start in building %s",
                                locator.indoorRequest.getBuildingIdentifier(),
                                candidate.getIdentifier()));
                IndoorOutdoorLocator.stopIndoor(locator);
                locator.startIndoor(candidate);
                // The global position is sent while still in OUTDOOR mode, unless indoor is
                // prioritised with the open-sky detector off; this branch does not check
                // useGlobalLocation.
                if (locator.positioningMode == Environment2.EnvironmentType.OUTDOOR
                        && !(locator.prioritizeIndoor && !locator.locationRequest.getOutdoorLocationOptions().enableOpenSkyDetector())) {
                    IndoorOutdoorLocator.sendLastKnownPosition(locator);
                }
            }
        } else {
            // No calibrations: the error is raised only when no global fallback is allowed and the
            // manager reports a building without calibrations. Indoor positioning starts in the
            // candidate either way.
            if (!locator.locationRequest.useGlobalLocation()
                    && indoorStatus == LocationController.LocationState.BUILDING_WITH_NO_CALIBRATIONS) {
                locator.sendError(ErrorFactory3.buildingNotCalibratedError());
            }
            locator.startIndoor(candidate);
            if (locator.locationRequest.useGlobalLocation()) {
                IndoorOutdoorLocator.sendLastKnownPosition(locator);
            }
        }
        IndoorOutdoorLocator.schedule(locator, handler, this, 1000);
    }
}
