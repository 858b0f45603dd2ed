package es.zaltaren.sdk.internal;

import android.content.Context;
import android.graphics.Bitmap;

import es.zaltaren.sdk.communication.HttpRequestExecutor;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.calibration.ScansType;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.model.geofencing.EventAction;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.utils.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

/**
 * The repository behind the SDK's fetches: each request goes through the HTTP client to an
 * ApiEndpoints URL, its reply is kept in the account's cache, and the cache strategy of the
 * request's network options decides whether the cache or the server answers.
 */
public class BuildingFetcher {

    public final Context context;
    public final HttpClient client;
    public final HttpRequestExecutor httpRequestExecutor;
    public final LocalDataStore cacheManager;
    public final RequestQueue requestQueue;
    public final RequestQueue uploadQueue;
    public final SessionManager sessionManager;

    public BuildingFetcher(Context context, HttpClient client, HttpRequestExecutor httpRequestExecutor,
                           LocalDataStore cacheManager, RequestQueue requestQueue, RequestQueue uploadQueue) {
        this.context = context;
        this.client = client;
        this.httpRequestExecutor = httpRequestExecutor;
        this.cacheManager = cacheManager;
        this.requestQueue = requestQueue;
        this.uploadQueue = uploadQueue;
        this.sessionManager = client.settings;
    }

    /**
     * Queues a JSON request whose reply is cached under cacheKey in the account's metadata cache.
     */
    public <T> void fetchJson(NetworkOptions options, ApiEndpoints.Endpoint endpoint, String cacheKey,
                              JsonParser<? extends T> parser, String name, Handler<? super T> handler,
                              String... params) {
        cacheManager.checkInitialized();
        CachedResourceFetcher<T> fetcher = new CachedResourceFetcher<>(client, endpoint, cacheKey,
                cacheManager.metadataCache, new ExecutorConfig(), parser, name);
        requestQueue.enqueue(settings(options), handler, fetcher, params, context);
    }

    public static NetworkSettings settings(NetworkOptions options) {
        return options instanceof NetworkSettings ? (NetworkSettings) options
                : new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(options);
    }

    public void fetchBuildings(NetworkOptions options, Handler<? super List<MovableBuilding>> handler) {
        fetchJson(options, ApiEndpoints.PROJECTS, "buildings.json",
                new JsonListParser<>(new BuildingInfoParser()), "fetchBuildings", handler);
    }

    public void fetchBuildingInfoCallback(String buildingId, NetworkOptions options,
                                          Handler<? super ExtendedBuildingInfo> handler) {
        fetchJson(options, ApiEndpoints.PROJECT, UrlPaths.buildingPath(buildingId, "building.json"),
                new CartographyParsers.BuildingParser(), "fetchBuildingInfo", handler, buildingId);
    }

    /**
     * The building's positioning model record (its calibration model and server url).
     */
    @SuppressWarnings("unchecked")
    public void fetchBuildingModelInfo(String buildingId, NetworkOptions options, Handler<? super SyncRecord> handler) {
        fetchJson(options, ApiEndpoints.PROJECT, UrlPaths.buildingPath(buildingId, "building_model.json"),
                BuildingModelParser.INSTANCE, "fetchBuildingModel", handler, buildingId);
    }

    /**
     * The access points of the organization's buildings, as ModelApKeys.
     */
    @SuppressWarnings("unchecked")
    public void fetchModelAps(NetworkOptions options, Handler handler) {
        fetchJson(options, ApiEndpoints.MODEL, "model_aps.json", ModelApParser.INSTANCE, "fetchModelAps", handler);
    }

    /**
     * Makes the client ready for the requests that follow: the session is signed in unless it
     * holds a token, and the handler gets its user.
     */
    @SuppressWarnings("unchecked")
    public void prepare(NetworkOptions options, final Handler handler) {
        if (client.credentials.accessToken != null) {
            handler.onSuccess(sessionManager.user);
            return;
        }
        sessionManager.authenticate(new ResultCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                handler.onSuccess(sessionManager.user);
            }

            @Override
            public void onFailure(Error error) {
                handler.onFailure(error);
            }
        });
    }

    public void getBuildingPois(String buildingId, NetworkOptions options, Handler handler) {
        fetchJson(options, ApiEndpoints.POINTS_OF_INTEREST, UrlPaths.buildingPath(buildingId, "indoor_pois.json"),
                CartographyParsers.indoorPoisParser, "fetchIndoorPois", handler, buildingId);
    }

    public void getOutdoorPois(String buildingId, NetworkOptions options, Handler handler) {
        fetchJson(options, ApiEndpoints.EXTERIOR_POIS, UrlPaths.buildingPath(buildingId, "outdoor_pois.json"),
                CartographyParsers.outdoorPoisParser, "fetchOutdoorPois", handler, buildingId);
    }

    @SuppressWarnings("unchecked")
    public void fetchPoiCategories(NetworkOptions options, Handler handler) {
        fetchJson(options, ApiEndpoints.POI_CATEGORIES, "poi_categories.json",
                new JsonListParser<PoiCategory>(new PoiCategoryJsonParser()), "fetchPoiCategories", handler);
    }

    /**
     * The geofences of the building selector for the given building ids (joined by commas).
     */
    public void fetchBuildingSelectorGeofences(String[] buildingIds, NetworkOptions options, Handler handler) {
        fetchJson(options, ApiEndpoints.GEOFENCES_SEARCH, "selector_geofences_" + buildingIds[0] + ".json",
                new GeofenceListParser2(), "fetchBuildingSelectorGeofences", handler, buildingIds);
    }

    /**
     * The theme of the user's organization, always asked from the server.
     */
    public void deliverOrganizationTheme(Handler handler, UserInfo user) {
        fetchJson(new NetworkOptionsImpl.Builder().setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST).build(),
                ApiEndpoints.ORGANIZATION_AUTH, "organization_theme.json", new OrganizationThemeParser(),
                "fetchOrganizationTheme", handler, user.organizationUuid);
    }

    /**
     * The organization's remote configuration, as key/value entries (kept in the database).
     */
    @SuppressWarnings("unchecked")
    public void fetchConfigurations(Handler handler) {
        requestQueue.enqueue(settings(null), handler, new ConfigurationFetcher(client, ApiEndpoints.CONFIGURATIONS,
                new ExecutorConfig(), "fetchConfigurations", Dispatchers.getIO()), null, context);
    }

    /**
     * The calibration scans of one type on a floor, always asked from the server first.
     */
    public void fetchScans(ApiEndpoints.Endpoint endpoint, Floor floor, ScansType type, Handler handler) {
        fetchJson(new NetworkOptionsImpl.Builder().setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST).build(),
                endpoint, UrlPaths.buildingFloorPath(floor.getBuildingIdentifier(), floor.getIdentifier(),
                        type.name().toLowerCase(java.util.Locale.ROOT) + "_scans.json"),
                new CalibrationScansParser(), "fetchScans", handler, floor.getIdentifier(), type.name());
    }

    public void fetchRailWidth(String buildingId, Handler handler) {
        // Asked from the server first: updateRailWidth changes it there.
        fetchJson(new NetworkOptionsImpl.Builder().setCacheStrategy(NetworkOptions.CacheStrategy.SERVER_FIRST).build(), ApiEndpoints.RAIL_WIDTH, UrlPaths.buildingPath(buildingId, "rail_width.json"),
                new RailWidthParser(), "fetchRailWidth", handler, buildingId);
    }

    public void updateRailWidth(String buildingId, float railWidth, final Handler handler) {
        client.send("PUT", ApiEndpoints.RAIL_WIDTH.toUrl(buildingId), "{\"rail_width\":" + railWidth + "}",
                new StringResultHandler(handler));
    }

    /**
     * Sets the building's used calibrations to the given ids, stamped with the newest updatedAt
     * (ms) of the calibrations the caller read.
     */
    public void updateBuildingMarks(String buildingId, long lastUpdatedAt, List<String> calibrationIds, Handler handler) {
        client.send("PUT", ApiEndpoints.BUILDING_CALIBRATION.toUrl(buildingId), "{\"last_updated_at\":" + lastUpdatedAt
                + ",\"calibration_ids\":" + new org.json.JSONArray(calibrationIds) + "}", new StringResultHandler(handler));
    }

    public void logout(final Handler<Object> handler) {
        client.send("POST", ApiEndpoints.SIGN_OUT.toUrl(), null, new StringResultHandler(handler) {
            @Override
            public void onSuccess(String result) {
                synchronized (client.credentials) {
                    client.credentials.accessToken = null;
                }
                sessionManager.user = null;
                super.onSuccess(result);
            }
        });
    }

    /**
     * Marks an occurrence of an event as clicked or converted; the reply is the updated occurrence.
     */
    @SuppressWarnings("unchecked")
    public void uploadEventAction(EventOccurrence occurrence, EventAction action, Handler handler) {
        ApiEndpoints.Endpoint endpoint = action == EventAction.EVENT_CLICKED
                ? ApiEndpoints.OCCURRENCE_CLICK : ApiEndpoints.OCCURRENCE_CONVERSION;
        new RequestHandler<>(client, endpoint, new EventOccurrenceImpl.EventOccurrenceParser())
                .post("{}", new String[]{String.valueOf(occurrence.getId())}, handler);
    }

    /**
     * Posts a session log file to the simulation files of its building.
     */
    public void loadFloorFile(String buildingId, java.io.File file, Handler handler) {
        client.uploadFiles(ApiEndpoints.BUILDING_SIM_FILES.toUrl(buildingId), Collections.<String, String>emptyMap(),
                "file", Collections.singletonList(file), new StringResultHandler(handler));
    }

    /**
     * A floor map, a POI category icon or any other image, cached as a file of the building's
     * image folder (or of the shared one).
     */
    public void fetchMapFromFloor(String buildingId, String mapUrl, NetworkOptions options, Handler<? super Bitmap> handler) {
        cacheManager.checkInitialized();
        FileStore<InputStream> store = buildingId == null ? cacheManager.imageCache
                : cacheManager.getBuildingImages(buildingId);
        fetchFile(mapUrl, store, settings(options), new BitmapDecoder(), handler);
    }

    public void fetchPoiCategoryIcon(PoiCategory category, boolean selected, NetworkOptions options,
                                     Handler handler, StreamParser parser) {
        String url = (selected ? category.getSelectedIconUrl() : category.getUnselectedIconUrl()).toString();
        cacheManager.checkInitialized();
        fetchFile(url, cacheManager.imageCache, settings(options), parser, handler);
    }

    /**
     * Downloads the map of every floor into the cache, one after the other; failures are dropped.
     */
    public void downloadFloorImagesToCache(final List<Floor> floors, final NetworkOptions options) {
        if (floors.isEmpty()) {
            return;
        }
        Floor floor = floors.remove(0);
        fetchMapFromFloor(floor.getBuildingIdentifier(), floor.getMapUrl(), options, new Handler<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                downloadFloorImagesToCache(floors, options);
            }

            @Override
            public void onFailure(Error error) {
                downloadFloorImagesToCache(floors, options);
            }
        });
    }

    /**
     * Caches the icons of a list of POI categories.
     */
    @SuppressWarnings("unchecked")
    public void preloadImages(List list, NetworkOptions options) {
        for (Object item : list) {
            if (item instanceof PoiCategory) {
                fetchPoiCategoryIcon((PoiCategory) item, false, options, Handler.EMPTY_HANDLER, new ByteArrayParser());
                fetchPoiCategoryIcon((PoiCategory) item, true, options, Handler.EMPTY_HANDLER, new ByteArrayParser());
            }
        }
    }

    /**
     * The file cache follows the strategy: CACHE_FIRST takes any stored copy, TIMED_CACHE a fresh
     * one, SERVER_FIRST asks the server first and IGNORE_CACHE never reads the cache; when the
     * server fails, a stored copy is served instead.
     */
    @SuppressWarnings("unchecked")
    public void fetchFile(final String url, final FileStore<InputStream> store, NetworkSettings options,
                          final StreamParser parser, final Handler handler) {
        if (url == null || url.isEmpty()) {
            handler.onFailure(ErrorFactory2.internalError("No file url"));
            return;
        }
        final String key = url.replaceAll("[^A-Za-z0-9._-]", "_");
        NetworkOptions.CacheStrategy strategy = options.getCacheStrategy();
        final ValueHolder<InputStream> cached =
                strategy == NetworkOptions.CacheStrategy.IGNORE_CACHE ? null : store.load(key);
        boolean fresh = cached != null && !isStale(store, key);
        if (cached != null && (strategy == NetworkOptions.CacheStrategy.CACHE_FIRST
                || strategy == NetworkOptions.CacheStrategy.TIMED_CACHE && fresh)) {
            deliver(parser, cached.value, handler);
            return;
        }
        client.fetchFileCallback(url, new ResultCallback.ByteArrayCallback() {
            @Override
            public void onSuccess(final byte[] result) {
                store.save(key, new ByteArrayInputStream(result), new ResultListener() {
                    @Override
                    public void onSuccess() {
                        deliver(parser, new ByteArrayInputStream(result), handler);
                    }

                    @Override
                    public void onFailure() {
                        deliver(parser, new ByteArrayInputStream(result), handler);
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                if (cached != null) {
                    deliver(parser, cached.value, handler);
                } else {
                    handler.onFailure(error);
                }
            }
        });
    }

    boolean isStale(FileStore<InputStream> store, String key) {
        java.io.File file = new java.io.File(store.getDirectory(), key);
        return System.currentTimeMillis() - file.lastModified()
                >= es.zaltaren.sdk.ZaltarenSdk.configuration().getCacheMaxAge();
    }

    @SuppressWarnings("unchecked")
    static void deliver(StreamParser parser, InputStream in, Handler handler) {
        Object value = parser.parse(in);
        if (value == null) {
            handler.onFailure(ErrorFactory2.internalError("Unreadable file"));
        } else {
            handler.onSuccess(value);
        }
    }

    /**
     * Hands a reply's text to a handler, or its error.
     */
    public static class StringResultHandler implements ResultCallback.StringCallback {
        public final Handler handler;

        public StringResultHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(String result) {
            handler.onSuccess(result);
        }

        @Override
        public void onFailure(Error error) {
            handler.onFailure(error);
        }
    }
}
