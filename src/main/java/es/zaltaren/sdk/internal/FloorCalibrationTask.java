/*
 * Fetches a floor's calibrated areas from the server and gives them to the caller's handler with
 * each point also carrying a geographic coordinate. run builds a request for the floor's
 * calibrated_areas.json path, parsed as a JSON list by CartesianMapParser, and enqueues it on the
 * repository's request queue. The response reaches an anonymous DelegatingHandler whose onSuccess
 * converts every area and passes the new list to handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that fetches the calibrated areas of a floor and converts their points.
 */
public class FloorCalibrationTask implements Runnable {

    /**
     * Supplies the repository whose client, cache manager, request queue and context the request
     * uses.
     */
    public final CommunicationManagerImpl manager;
    public final Floor floor;
    public final Handler handler;
    /**
     * Gives the dimensions, center and rotation for point conversion; floor gives the identifiers
     * stamped on each Point.
     */
    public final Building building;

    public FloorCalibrationTask(CommunicationManagerImpl manager, Floor floor,
                                Handler handler, Building building) {
        this.manager = manager;
        this.floor = floor;
        this.handler = handler;
        this.building = building;
    }

    @Override
    public void run() {
        BuildingFetcher repository = manager.repository;
        Floor requestedFloor = floor;
        DelegatingHandler areasHandler = new DelegatingHandler(handler) {
            @Override
            public void onSuccess(Object data) {
                // The data is cast without a check; an empty list yields an empty result that is
                // still passed to onSuccess.
                List<CartesianCalibrationArea> areas = (List<CartesianCalibrationArea>) data;
                Building areaBuilding = FloorCalibrationTask.this.building;
                Floor areaFloor = FloorCalibrationTask.this.floor;
                List<CartesianCalibrationArea> result = new ArrayList<>();
                CoordinateConverter converter = new CoordinateConverter(areaBuilding.getDimensions(),
                        areaBuilding.getCenter(), areaBuilding.getRotation());
                for (CartesianCalibrationArea area : areas) {
                    ArrayList<Point> points = new ArrayList<>();
                    // For a building 50 units high, a point at y = 10 becomes y = 40 before
                    // conversion, with x unchanged.
                    for (CartesianCoordinate coordinate : area.points) {
                        // The y axis is flipped before converting to a geographic coordinate
                        Coordinate geoCoordinate = converter.toCoordinate(new CartesianCoordinate(coordinate.getX(),
                                areaBuilding.getDimensions().getHeight() - coordinate.getY()));
                        // Each Point keeps the original, unflipped cartesian coordinate next to
                        // the converted geographic one.
                        points.add(new Point(areaFloor.getBuildingIdentifier(), areaFloor.getIdentifier(),
                                geoCoordinate, coordinate));
                    }
                    // Each area is rebuilt from itself with the new points in place of its own, so
                    // result keeps the order of the areas.
                    CartesianCalibrationArea.CartesianCalibrationAreaBuilder builder = new CartesianCalibrationArea.CartesianCalibrationAreaBuilder(area).points(points);
                    result.add(new CartesianCalibrationArea(builder));
                }
                FloorCalibrationTask.this.handler.onSuccess(result);
            }
        };
        String path = UrlPaths.buildingFloorPath(requestedFloor.getBuildingIdentifier(), requestedFloor.getIdentifier(),
                "calibrated_areas.json");
        HttpClient apiClient = repository.client;
        ApiEndpoints.Endpoint endpoint = ApiEndpoints.FLOOR_CALIBRATED_AREA;
        // The cache must be initialized before its metadata cache is read on the next line.
        repository.cacheManager.checkInitialized();
        FileResponseCache credentials = repository.cacheManager.metadataCache;
        ExecutorConfig headers = new ExecutorConfig();
        JsonListParser parser = new JsonListParser<>(new CartesianMapParser());
        CachedResourceFetcher request = new CachedResourceFetcher<>(apiClient, endpoint, path, credentials, headers, parser,
                "fetchCalibratedArea");
        RequestQueue executor = repository.requestQueue;
        // The options are fixed to a server-first cache strategy and applied through a fresh
        // NetworkOptionsData.
        NetworkOptions options = new NetworkOptionsImpl.Builder()
                .setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST).build();
        NetworkOptionsData.Builder optionsBuilder = new NetworkOptionsData.Builder();
        // The floor identifier goes in as the one-element string array, and RepositoryCallback
        // wraps areasHandler so the converted areas arrive through it.
        executor.enqueue(new NetworkOptionsData(optionsBuilder).applyOptions(options),
                new RepositoryCallback(repository, areasHandler), request,
                new String[]{requestedFloor.getIdentifier()}, repository.context);
    }
}
