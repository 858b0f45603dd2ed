/*
 * Handler that receives building info for a location request and starts the next fetch. On success
 * it adds the building's beacon filters to the request and, for a route-delimited request without
 * its own points, route points for this device. It writes the filters and the virtual-MAC flag
 * into shared state, reports PREPARING_POSITIONING_MODEL, and may preload floor images. It then
 * fetches either the building's points of interest, for power-proximity buildings, or the building
 * model. Both branches hand off to a handler that carries the same listener, request, interval and
 * cache settings, and failures go to LocationRequestManager.handleBuildingError.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import org.altbeacon.beacon.Identifier;
import kotlin.jvm.internal.Intrinsics;
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationRequestHandler implements Handler {

    public final LocationRequestManager locationManager;
    public final LocationRequest request;
    public final LocationListener listener;
    public final long cacheTimeout;
    public final boolean waitForCache;
    public final long updateInterval;

    public LocationRequestHandler(LocationRequestManager locationManager, LocationRequest request,
                           LocationListener listener, long cacheTimeout, boolean waitForCache, long updateInterval) {
        this.locationManager = locationManager;
        this.request = request;
        this.listener = listener;
        this.cacheTimeout = cacheTimeout;
        this.waitForCache = waitForCache;
        this.updateInterval = updateInterval;
    }

    @Override public void onSuccess(Object o) {
        // The result must be an ExtendedBuildingInfo; it is cast and then used only through the
        // BuildingInfo type.
        BuildingInfo info = (ExtendedBuildingInfo) o;
        LocationRequest.Builder builder = new LocationRequest.Builder(this.request);
        builder.addBeaconFilters(BuildingCustomFieldsUtils.getBeaconFiltersFromCustomFields(info.getBuilding()));
        // From here on the local request is the rebuilt one with the building's beacon filters
        // added, while this.request still refers to the caller's original for the flag checks
        // below.
        LocationRequest request = builder.build();
        List<Identifier> beaconFilters = BeaconFilterMapper.toBeaconIdentifiers(request.getBeaconFilters());
        // The filters go into the manager's location buffer and the virtual-MAC flag into
        // LocationConfig before either fetch below starts.
        locationManager.locationBuffer.beaconFilters = beaconFilters;
        boolean wifiVirtualMacSupportEnabled = BuildingCustomFieldsUtils.isWifiVirtualMacSupportEnabled(info.getBuilding());
        LocationConfig.wifiVirtualMacSupportEnabled = wifiVirtualMacSupportEnabled;

        listener.onStatusChanged(LocationStatus.PREPARING_POSITIONING_MODEL);

        // The route check reads the original request; only a route-delimited request without
        // points of its own is given the building's route points.
        if (this.request.isLocationDelimitedByRoute()) {
            List<Point> routePoints;
            // The rebuilt request already carries the original route points, if there are any.
            if (this.request.getRoutePoints().size() == 0) {
                // Route points are chosen by the SDK device ID. The builder starts from the
                // already filtered request, so the beacon filters are kept.
                routePoints = info.getBuilding().routePointsForDevice(ZaltarenSdk.getDeviceID());
                request = new LocationRequest.Builder(request).addRoutePoints(routePoints).build();
            }
        }

        if (this.request.isPreloadInfo()) {
            // The floor list is copied into a new ArrayList, and null is passed to applyOptions,
            // so this download uses NetworkOptionsData's defaults.
            locationManager.buildingRepository.downloadFloorImagesToCache(new ArrayList<>(info.getFloors()),
                    new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(null));
        }

        // fileProvider is only passed to LocationUpdateHandler in the else branch.
        LocalFileProvider fileProvider = new LocalFileProvider(SdkState.eventBus);
        if (BuildingCustomFieldsUtils.isPowerProximity(info.getBuilding())) {
            // Power-proximity buildings fetch the points of interest with TIMED_CACHE, and
            // BeaconPoiCallback continues with the same request parameters.
            NetworkOptions options = new NetworkOptionsImpl.Builder()
                    .setCacheStrategy(NetworkOptions.CacheStrategy.TIMED_CACHE).build();
            Intrinsics.checkNotNull(options, "networkOptions");
            NetworkOptionsData networkOptions = new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(options);
            BuildingFetcher repository = locationManager.buildingRepository;
            String buildingIdentifier = request.getBuildingIdentifier();
            BeaconPoiCallback poisHandler = new BeaconPoiCallback(
                    locationManager,
                    listener,
                    request,
                    updateInterval,
                    cacheTimeout,
                    waitForCache
            );
            String path = UrlPaths.buildingPath(buildingIdentifier, "data/points_of_interest.json");
            HttpClient requester = repository.client;
            ApiEndpoints.Endpoint endpoint = ApiEndpoints.POINTS_OF_INTEREST;
            LocalDataStore cache = repository.cacheManager;
            // The cache must be initialized before its metadata store is read.
            cache.checkInitialized();
            FileResponseCache cacheIndex = cache.metadataCache;
            ExecutorConfig executorConfig = new ExecutorConfig();
            PoiParser poiParser = new PoiParser();
            // JsonListParser applies PoiParser to the elements of the JSON list, so the handler
            // receives a parsed list of points of interest.
            JsonListParser listParser = new JsonListParser<>(poiParser);
            CachedDataFetcher poisRequest = new CachedDataFetcher<>(requester, endpoint, path, cacheIndex,
                    executorConfig, listParser, "fetchBuildingIndoorPoisWaitingToSaveCache");
            // The building identifier is the request's only argument, and the result reaches
            // poisHandler through RepositoryCallback.
            repository.requestQueue.enqueue(networkOptions, new RepositoryCallback(repository, poisHandler), poisRequest,
                    new String[]{buildingIdentifier}, repository.context);
        } else {
            // All other buildings fetch the positioning model with CACHE_FIRST and continue in
            // LocationUpdateHandler.
            NetworkOptions options = new NetworkOptionsImpl.Builder()
                    .setCacheStrategy(NetworkOptions.CacheStrategy.CACHE_FIRST).build();
            Intrinsics.checkNotNull(options, "networkOptions");
            NetworkOptionsData networkOptions = new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(options);
            BuildingFetcher repository = locationManager.buildingRepository;
            String buildingIdentifier = request.getBuildingIdentifier();
            LocationUpdateHandler modelHandler = new LocationUpdateHandler(
                    locationManager,
                    fileProvider,
                    updateInterval,
                    cacheTimeout,
                    listener,
                    request,
                    waitForCache
            );
            repository.fetchBuildingModelInfo(buildingIdentifier, networkOptions, new RepositoryCallback(repository, modelHandler));
        }
    }

    /**
     * Failures are reported through the manager's shared building-error handler to this request's
     * listener, and no fetch follows.
     */
    @Override public void onFailure(es.zaltaren.sdk.error.Error error) {
        LocationRequestManager.handleBuildingError(locationManager, error, listener);
    }
}
