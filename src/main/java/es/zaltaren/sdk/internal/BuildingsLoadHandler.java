/*
 * Takes the downloaded building list for an IndoorOutdoorLocator and starts the locator's session
 * with it. An empty list or a failed download sends an error and moves the locator to STOPPED.
 * Otherwise the list is stored on the locator and fed to the optional geofence download, proximity
 * detector and building detector, and the session is logged. A cached indoor location may start
 * indoor positioning at once. A single-building request whose building is absent stops the locator
 * with error 8006; otherwise the outdoor fix flag is set.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles building list download for the indoor-outdoor positioner.
 */
public class BuildingsLoadHandler implements Handler<List<Building>> {

    public final IndoorOutdoorLocator locator;

    public BuildingsLoadHandler(IndoorOutdoorLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onSuccess(List<Building> buildingList) {
        // An empty list ends here: error 8007 is sent, the locator stops, and none of the setup
        // below runs.
        if (buildingList.isEmpty()) {
            // No buildings
            locator.sendError(ErrorFactory3.createError(8007,
                            "The user doesn't have buildings"));
            locator.applyState(OutdoorLocationState.STOPPED);
        } else {
            // Stored first, because the cached-location loop below searches locator.buildings.
            locator.buildings = buildingList;

            // Geofences are fetched only when GPS is used and the outdoor options enable geofences
            // in the building selector; the filtered GPS building ids are joined into one string
            // and passed as a one-element array.
            if (locator.locationRequest.useGps()
                    && locator.locationRequest.getOutdoorLocationOptions().useGeofencesInBuildingSelector()) {
                String[] idsArray = { PassableChecker.helper.joinBuildingIds(
                        PassableChecker.helper.filterGpsBuildingIds(buildingList)) };
                SdkState.apiClient.fetchBuildingSelectorGeofences(idsArray, null,
                        new TrainerResourcesHandler(new ServiceAccessorImpl(locator), new PassableChecker()));
            }

            // The list is known to be non-empty in this branch, so get(0) is safe to call, and the
            // session is keyed on the first building's identifier.
            locator.logger.startSession(locator.indoorTimeout, buildingList.get(0).getIdentifier());
            locator.logger.log("Indoor-outdoor started");
            locator.logger.log("Location Request: " + locator.locationRequest);
            locator.logger.log(buildingList.size() + " buildings downloaded");
            locator.logger.log("prioritize indoor: " + locator.prioritizeIndoor);
            locator.logger.log("building detector mode: "
                    + locator.locationRequest.getOutdoorLocationOptions().getBuildingDetector());

            if (locator.gpsProximityDetector != null) {
                locator.gpsProximityDetector.setCandidates(buildingList);
            }

            if (locator.buildingDetector != null) {
                // The detector receives only identifiers; then a downloader for all organisation
                // buildings is kept in coroutineJob, and its results go to a ModelsUpdateHandler
                // for this locator.
                List<String> buildingIds = new ArrayList<>();
                for (Building building : buildingList) {
                    buildingIds.add(building.getIdentifier());
                }
                locator.buildingDetector.updateKnownBuildingsList(buildingIds);

                OrganizationBuildingsDownloader downloader = new OrganizationBuildingsDownloader(SdkState.apiClient);
                locator.coroutineJob = downloader;
                DownloadAllContinuationKt.downloadAll(downloader, new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(null),
                        new ModelsUpdateHandler(locator));
            }

            Location cachedLocation = SdkState.cacheManager.getLastLocation();
            // The cache is used only when the request allows it, a cached location exists and the
            // last delivered location was indoor; every other case logs the same "No cached
            // location" line.
            if (!locator.locationRequest.useLocationsCache() || cachedLocation == null) {
                Logger.log("No cached location", "time_measurement");
            } else if (LastLocationHolder.lastLocation != null && LastLocationHolder.lastLocation.isIndoor()) {
                Building lastBuilding = null;
                // There is no break, so if several buildings share the cached identifier the last
                // match is used.
                for (Building building : locator.buildings) {
                    if (building.getIdentifier().equals(cachedLocation.getBuildingIdentifier())) {
                        lastBuilding = building;
                    }
                }
                if (lastBuilding != null) {
                    Logger.log("Used cache location to improve initialization",
                            "time_measurement");
                    locator.sendingPaused = true;
                    locator.startIndoor(lastBuilding);
                }
            } else {
                Logger.log("No cached location", "time_measurement");
            }

            // This check runs after the cached indoor start, so indoor positioning may already
            // have begun when error 8006 stops the locator; the early return also skips setting
            // the outdoor fix flag.
            if (!locator.locationRequest.useGlobalLocation()) {
                Building building = IndoorOutdoorLocator.findBuilding(locator,
                        locator.locationRequest.getBuildingIdentifier());
                if (building == Building.NOT_FOUND) {
                    locator.sendError(ErrorFactory3.createError(8006, "The building is not found"));
                    locator.applyState(OutdoorLocationState.STOPPED);
                    return;
                }
            }
            IndoorOutdoorLocator.setHasOutdoorFix(locator, true);
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        // A download failure passes the error on unchanged and stops the locator.
        locator.sendError(error);
        locator.applyState(OutdoorLocationState.STOPPED);
    }
}
