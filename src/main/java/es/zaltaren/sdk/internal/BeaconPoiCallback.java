/*
 * Handles the result of a PoI fetch for beacon-based location. It keeps only PoIs that carry a
 * non-empty beacon_mac custom field, and if none remain it reports a configuration error to the
 * owner. Otherwise it finds the cached points_of_interest.json for the requested building and
 * wraps that file's path in a power-proximity navigation request. It then starts the location
 * service with a copy of the request that has dead reckoning turned off. Fetch failures go
 * straight to the owner's building-error handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.utils.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BeaconPoiCallback implements Handler<List<Poi>> {

    public final LocationRequestManager owner;
    public final LocationListener listener;
    public final LocationRequest request;
    public final long timeout;
    public final long interval;
    public final boolean enabled;

    public BeaconPoiCallback(
            LocationRequestManager owner,
            LocationListener listener,
            LocationRequest request,
            long timeout,
            long interval,
            boolean enabled
    ) {
        this.owner = owner;
        this.listener = listener;
        this.request = request;
        this.timeout = timeout;
        this.interval = interval;
        this.enabled = enabled;
    }

    @Override
    public void onSuccess(List<Poi> data) {
        List<Poi> filteredPois = new ArrayList<Poi>();

        // A PoI passes only if the key is present, its value is non-null and its value is
        // non-empty, so a key mapped to "" is dropped.
        for (Poi poi : data) {
            if (poi.getCustomFields().containsKey("beacon_mac") && poi.getCustomFields().get("beacon_mac") != null && !poi.getCustomFields().get("beacon_mac").isEmpty()) {
                filteredPois.add(poi);
            }
        }
        Logger.log(
                "Got updated beacon_mac list from PoIs, size: " + filteredPois.size(),
                "time_measurement"
        );
        // With no beacon PoIs, error 8005 is reported and the service is not started.
        if (filteredPois.isEmpty()) {
            LocationRequestManager.handleBuildingError(owner, ErrorFactory3.createError(8005, "The building is not configured correctly"), listener);
        } else {
            String buildingId = request.getBuildingIdentifier();
            String buildingJsonPath = UrlPaths.buildingPath(buildingId, "data/points_of_interest.json");
            BuildingCacheManager manager = (BuildingCacheManager) SdkState.eventBus;
            // The cache manager must be initialized before its cacheDir is read.
            manager.checkInitialized();
            File buildingJsonCacheFile = FileUtils.findFileContaining(manager.cacheDir, buildingJsonPath);
            String buildingJsonPoisPath;
            // If no cached file matches, the processing error is reported, but execution still
            // goes on to startService with an empty path.
            if (buildingJsonCacheFile == null) {
                LocationRequestManager.handleBuildingError(owner, ErrorFactory3.buildingProcessingError(), listener);
                buildingJsonPoisPath = "";
            } else {
                buildingJsonPoisPath = buildingJsonCacheFile.getAbsolutePath();
            }
            NavigationRequest2 navigationRequest =
                    new NavigationRequest2(buildingJsonPoisPath, new String[0], buildingId, null, ProximityMode.POWER_PROXIMITY);
            // This local copy shadows the request field, and only the copy has dead reckoning
            // disabled.
            LocationRequest request = new LocationRequest.Builder(this.request).useDeadReckoning(false).build();

            LocationRequestManager.startService(owner, timeout, navigationRequest, interval, listener, request, enabled);
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        LocationRequestManager.handleBuildingError(owner, error, listener);
    }
}
