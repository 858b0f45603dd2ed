/*
 * Fetches a building's geofence areas through the geofence manager's repository and hands them to
 * a caller's Handler as points. run builds the request path and a CachedResourceFetcher that
 * parses the response with GeofenceListParser2. It then enqueues the fetcher on the repository's
 * request queue, with a MainThreadHandler wrapping a DelegatingHandler. On success, the parsed
 * list goes through CommunicationManagerImpl.convertAreasToPoints before it reaches the callback.
 * Other outcomes are left to DelegatingHandler, which is given the same callback.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.utils.Handler;

import java.util.List;

public class GeofenceFetchTask implements Runnable {
    public final Building building;
    public final CacheProvider dataSource;
    public final Handler callback;
    public final CommunicationManagerImpl geofenceManager;

    @Override
    public void run() {
        BuildingFetcher repository = geofenceManager.repository;
        String buildingID = building.getIdentifier();
        NetworkSettings settings = dataSource.buildSettings();
        DelegatingHandler resultHandler = new DelegatingHandler(callback) {
            @Override
            public void onSuccess(Object result) {
                // The result is expected to be the List that GeofenceListParser2 produces for this
                // endpoint.
                List areas = (List) result;
                List geofencePoints = CommunicationManagerImpl.convertAreasToPoints(
                        GeofenceFetchTask.this.geofenceManager,
                        GeofenceFetchTask.this.building,
                        areas);
                GeofenceFetchTask.this.callback.onSuccess(geofencePoints);
            }
        };

        // The resource path joins the building ID with "geofences.json".
        String path = UrlPaths.buildingPath(buildingID, "geofences.json");
        HttpClient client = repository.client;
        ApiEndpoints.Endpoint endpoint = ApiEndpoints.GEOFENCES_SEARCH;
        // The cache must be initialized before its metadata cache is read and handed to the fetcher.
        repository.cacheManager.checkInitialized();
        FileResponseCache metadataCache = repository.cacheManager.metadataCache;
        CachedResourceFetcher<?> fetcher =
                new CachedResourceFetcher<>(
                        client,
                        endpoint,
                        path,
                        metadataCache,
                        new ExecutorConfig(),
                        new GeofenceListParser2(),
                        "fetchInternalGeofences"
                );
        // The building ID is the request's only argument, and the context comes from the
        // repository.
        repository.requestQueue.enqueue(settings, new MainThreadHandler(repository, resultHandler), fetcher, new String[]{buildingID}, repository.context);

    }

    public GeofenceFetchTask(CommunicationManagerImpl geofenceManager, Building building, CacheProvider dataSource, Handler callback) {
        this.geofenceManager = geofenceManager;
        this.building = building;
        this.dataSource = dataSource;
        this.callback = callback;
    }
}
