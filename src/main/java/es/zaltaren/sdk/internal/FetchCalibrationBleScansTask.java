/*
 * Runnable that requests the ble_scans.json calibration file for one floor of a building. On
 * success it applies the parsed Scans to the calibration manager and then passes them to the
 * caller's handler. The request is assembled from the manager's building repository: a path under
 * the floor, the BLE_SCANS endpoint, the repository's metadata cache and a CalibrationParser. It
 * is then enqueued on the repository's request queue with the SERVER_FIRST cache strategy.
 * DelegatingHandler is given the same callback and overrides only onSuccess here.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import kotlin.jvm.internal.Intrinsics;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.calibration.Scans;
import es.zaltaren.sdk.utils.Handler;

public class FetchCalibrationBleScansTask implements Runnable {
    public final CommunicationManagerImpl calibrationManager;
    public final Floor floor;
    public final Handler callback;
    public final Building building;

    public FetchCalibrationBleScansTask(CommunicationManagerImpl calibrationManager, Floor floor, Handler callback, Building building) {
        this.calibrationManager = calibrationManager;
        this.floor = floor;
        this.callback = callback;
        this.building = building;
    }

    @Override public void run() {
        BuildingFetcher repository = calibrationManager.repository;
        Floor floor = this.floor;
        // Responses reach this handler through the RepositoryCallback created below, not directly
        // from the queue.
        DelegatingHandler scansHandler = new DelegatingHandler(callback) {
            @Override public void onSuccess(Object o) {
                Scans scans = (Scans) o;
                // Scan points are applied before callback.onSuccess, so the caller is notified
                // only after the manager holds these scans. The field floor is the same object as
                // the local one above.
                CommunicationManagerImpl.applyScanPoints(calibrationManager, scans, building, FetchCalibrationBleScansTask.this.floor);
                callback.onSuccess(scans);
            }
        };
        // The path combines the floor's building identifier, the floor identifier and the file
        // name "ble_scans.json".
        String path = UrlPaths.buildingFloorPath(floor.getBuildingIdentifier(), floor.getIdentifier(), "ble_scans.json");
        HttpClient requester = repository.client;
        ApiEndpoints.Endpoint endpoint = ApiEndpoints.BLE_SCANS;
        // The cache is checked before its metadata cache is read on the next line.
        repository.cacheManager.checkInitialized();
        FileResponseCache cacheIndex = repository.cacheManager.metadataCache;
        ExecutorConfig executorConfig = new ExecutorConfig();
        CalibrationParser parser = new CalibrationParser();
        CachedResourceFetcher request = new CachedResourceFetcher<>(requester, endpoint, path, cacheIndex, executorConfig, parser,
                "fetchCalibrationBleScans");
        RequestQueue dispatcher = repository.requestQueue;
        // The public NetworkOptions are converted into NetworkOptionsData before being handed to
        // the queue; checkNotNull throws if build returned null.
        NetworkOptions options = new NetworkOptionsImpl.Builder()
                .setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST).build();
        Intrinsics.checkNotNull(options, "networkOptions");
        NetworkOptionsData.Builder optionsBuilder = new NetworkOptionsData.Builder();
        // The floor identifier is passed as the request's only argument, and repository.context
        // goes along with the request.
        dispatcher.enqueue(new NetworkOptionsData(optionsBuilder).applyOptions(options),
                new RepositoryCallback(repository, scansHandler), request, new String[]{floor.getIdentifier()},
                repository.context);
    }
}
