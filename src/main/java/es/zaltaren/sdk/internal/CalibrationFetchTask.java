/*
 * Fetches the Wi-Fi calibration scans for one floor. The request is queued on the repository's
 * request queue with a server-first cache strategy, and responses are cached through the cache
 * manager's metadata cache. On success the scans are first applied to the communication manager
 * for the building and floor, and only then handed to the caller's callback. The task must run
 * after the cache manager can be initialized, because it reads the metadata cache from it.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.calibration.Scans;
import es.zaltaren.sdk.utils.Handler;

public class CalibrationFetchTask implements Runnable {
    public final CommunicationManagerImpl owner;
    public final Floor floor;
    public final Handler callback;
    public final Building building;

    public CalibrationFetchTask(CommunicationManagerImpl communicationManager, Floor floor, Handler handler, Building building) {
        this.owner = communicationManager;
        this.floor = floor;
        this.callback = handler;
        this.building = building;
    }

    @Override
    public void run() {
        BuildingFetcher repository = owner.repository;
        // The success override applies the scan points before forwarding the scans, so the
        // callback sees them already applied.
        DelegatingHandler handler = new DelegatingHandler(callback) {
            @Override
            public void onSuccess(Object o) {
                Scans calibrationScans = (Scans) o;
                CommunicationManagerImpl.applyScanPoints(owner, calibrationScans, building, floor);
                callback.onSuccess(calibrationScans);
            }
        };
        // The resource is the per-floor wifi_scans.json under the building and floor identifiers.
        String path = UrlPaths.buildingFloorPath(floor.getBuildingIdentifier(), floor.getIdentifier(), "wifi_scans.json");
        HttpClient serverConfig = repository.client;
        ApiEndpoints.Endpoint endpoint = ApiEndpoints.WIFI_SCANS;
        BuildingCacheManager cacheManager = (BuildingCacheManager) repository.cacheManager;
        // Must run before the metadata cache is read from the cache manager.
        cacheManager.checkInitialized();
        FileResponseCache credentials = cacheManager.metadataCache;
        ExecutorConfig parser = new ExecutorConfig();
        CalibrationParser mapper = new CalibrationParser();
        CachedResourceFetcher request = new CachedResourceFetcher<>(serverConfig, endpoint, path, credentials, parser, mapper, "fetchCalibrationWifiScans");
        RequestQueue requestExecutor = repository.requestQueue;
        // SERVER_FIRST asks for the server response ahead of the cached copy for this request.
        NetworkOptions options = new NetworkOptionsImpl.Builder()
                .setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST).build();
        Intrinsics.checkNotNullParameter(options, "networkOptions");
        NetworkOptionsData.Builder defaults = new NetworkOptionsData.Builder();
        // Default option data is merged with the server-first options, and the floor identifier is
        // passed as the request argument.
        requestExecutor.enqueue(new NetworkOptionsData(defaults).applyOptions(options),
                new RepositoryCallback(repository, handler), request,
                new String[]{floor.getIdentifier()}, repository.context);
    }
}
