/*
 * Implements the SDK communication API by checking arguments on the caller's thread, wrapping the
 * caller's handler in a ResponseHandlerAdapter and posting the real work to one background
 * HandlerThread created in the constructor. Each posted task either calls a BuildingFetcher method
 * or builds a CachedResourceFetcher and enqueues it on the repository's request queue, with a
 * RepositoryCallback routing the outcome back. Most methods return whether the task was queued, so
 * true means only that work was scheduled, not that it succeeded. Overloads without a config or
 * with a legacy Map end in the CommunicationConfig variants, and static helpers post-process
 * fetched POIs, geofences and calibration scans.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.communication.CommunicationConfig;
import es.zaltaren.sdk.communication.CommunicationConfigImpl;
import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.communication.HttpRequestExecutor;
import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.OutdoorLocationOptions;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.CalibrationArea;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.cartography.calibration.Scans;
import es.zaltaren.sdk.model.configuration.RemoteConfig;
import es.zaltaren.sdk.model.geofencing.EventAction;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.organization.OrganizationTheme;
import es.zaltaren.sdk.v1.ZaltarenEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunicationManagerImpl implements CommunicationManager {

    public final Context context;
    /**
     * Supplies the client, cache manager, request queue, session manager and context that the
     * posted tasks use; its monitor also serializes the authenticate calls made in this class.
     */
    public final BuildingFetcher repository;
    /**
     * Bound to the DataManagerThread looper, so Runnables posted here run one at a time in posting
     * order, off the caller's thread; delayed posts join the same queue once their delay has
     * passed.
     */
    public final Handler workerHandler;
    /**
     * Not final; invalidateCache casts it to LocalDataStore, so whatever is stored here must be of
     * that type when the cache is cleared.
     */
    public MarkerInterface cache;

    public CommunicationManagerImpl(Context context, BuildingFetcher repository, MarkerInterface cache) {
        this.context = context;
        this.repository = repository;
        this.cache = cache;

        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that has not been started; the name identifies the worker in thread logs
        // such as the one prefetchPositioningInfo writes.
        HandlerThread workerThread = new HandlerThread("DataManagerThread");
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Only a null handler is rejected; a null configuration is handed on to FetchBuildingsTask.
     * The return value is that of Handler.post, which reports whether the task entered the worker
     * queue.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean fetchBuildings(CommunicationConfig configuration,
                                  es.zaltaren.sdk.utils.Handler<Collection<Building>> handler) {
        if (handler == null) {
            return false;
        }

        // Deliver the result as an ArrayList copy
        es.zaltaren.sdk.utils.Handler<Collection<Building>> unTypeduFixHandler = new DelegatingHandler<Collection<Building>>(handler) {
            @Override
            public void onSuccess(Collection<Building> data) {
                // The caller receives its own ArrayList instead of the collection produced by the
                // fetch, so changes on either side do not affect the other.
                handler.onSuccess(new ArrayList<>(data));
            }
        };

        // The adapter wraps the copying handler, so every successful result passes through the
        // copy step before the caller sees it.
        ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, unTypeduFixHandler);
        return workerHandler.post(new FetchBuildingsTask(this, configuration, responseHandler));
    }

    /**
     * The configuration's network options are put on a CacheProvider that FetchTask receives; with
     * a null configuration the provider keeps the options it was constructed with. A null or empty
     * ID or a null handler returns false and nothing is posted.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean fetchBuildingInfo(String buildingID, CommunicationConfig configuration,
                                     es.zaltaren.sdk.utils.Handler<BuildingInfo> handler) {
        CacheProvider cacheProvider = new CacheProvider();
        if (configuration != null) {
            cacheProvider.options = configuration.getNetworkOptions();
        }

        if (buildingID == null || buildingID.isEmpty() || handler == null) {
            return false;
        }

        ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);
        return workerHandler.post(new FetchTask(this, cacheProvider, responseHandler, buildingID));
    }

    /**
     * Unlike fetchBuildingInfo, the CacheProvider is built inside the posted task from the whole
     * configuration, so the options are read on the worker thread when the task runs.
     */
    @Override
    public boolean fetchFloorsFromBuilding(String buildingID, CommunicationConfig configuration,
                                           es.zaltaren.sdk.utils.Handler<Collection<Floor>> handler) {
        if (buildingID == null || buildingID.isEmpty() || handler == null) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);
        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                CacheProvider cacheProvider = new CacheProvider(configuration);
                // The same provider supplies the request settings and is also given to
                // ListSuccessHandler, so result handling works with the options the request was
                // built with.
                NetworkSettings settings = cacheProvider.buildSettings();

                // This local handler shadows the method's handler parameter; the caller is reached
                // only through responseHandler, which fills both handler slots.
                ListSuccessHandler handler = new ListSuccessHandler(CommunicationManagerImpl.this,
                        responseHandler, responseHandler, cacheProvider);

                String path = UrlPaths.buildingPath(buildingID, "floors.json");
                // checkInitialized runs before metadataCache is read into the request, the same
                // order used by the events fetch and AllPoisFetchTask.
                repository.cacheManager.checkInitialized();
                CachedResourceFetcher request = new CachedResourceFetcher<>(repository.client, ApiEndpoints.FLOORS, path,
                        repository.cacheManager.metadataCache, new ExecutorConfig(), CartographyParsers.floorMapper, "fetchBuildingFloors");
                // The building ID is the only element of the argument array handed to the queue
                // along with the request.
                repository.requestQueue.enqueue(settings, new RepositoryCallback(repository, handler), request,
                        new String[]{buildingID}, repository.context);
            }
        });
    }

    /**
     * The floor supplies both the building ID and the map URL, so only floor and handler are
     * checked; no ID check is needed at this level.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean fetchMapFromFloor(Floor floor, CommunicationConfig configuration,
                                     final es.zaltaren.sdk.utils.Handler<Bitmap> handler) {
        if (floor == null || handler == null) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);
        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                NetworkOptions options = configuration == null ? null : configuration.getNetworkOptions();
                NetworkOptionsData.Builder builder = new NetworkOptionsData.Builder();
                // A fresh NetworkOptionsData from an empty builder gets the caller's options
                // applied; when no configuration was given, applyOptions receives null.
                NetworkOptionsData requestOptions = new NetworkOptionsData(builder).applyOptions(options);
                repository.fetchMapFromFloor(floor.getBuildingIdentifier(), floor.getMapUrl(), requestOptions,
                        new RepositoryCallback(repository, responseHandler));
            }
        });
    }

    /**
     * Convenience overload that supplies a new default CommunicationConfigImpl and then follows
     * the full validation path.
     */
    @Override
    public boolean fetchBuildingInfo(String buildingID,
                                     es.zaltaren.sdk.utils.Handler<BuildingInfo> handler) {
        return fetchBuildingInfo(buildingID, new CommunicationConfigImpl(), handler);
    }

    @Override
    public boolean fetchBuildings(es.zaltaren.sdk.utils.Handler<Collection<Building>> handler) {
        return fetchBuildings(new CommunicationConfigImpl(), handler);
    }

    @Override
    public boolean fetchEventsFromBuilding(String buildingID,
                                           es.zaltaren.sdk.utils.Handler<Collection<ZaltarenEvent>> handler) {
        return fetchEventsFromBuilding(buildingID, new CommunicationConfigImpl(), handler);
    }

    /**
     * Builds the default config from an explicitly built NetworkOptionsImpl rather than the
     * no-argument CommunicationConfigImpl constructor used by the other convenience overloads.
     */
    @Override
    public boolean fetchFloorsFromBuilding(String buildingID,
                                           es.zaltaren.sdk.utils.Handler<Collection<Floor>> handler) {
        return fetchFloorsFromBuilding(buildingID,
                new CommunicationConfigImpl(
                        new NetworkOptionsImpl.Builder().build()), handler);
    }

    @Override
    public boolean fetchMapFromFloor(Floor floor,
                                     es.zaltaren.sdk.utils.Handler<Bitmap> handler) {
        return fetchMapFromFloor(floor, new CommunicationConfigImpl(), handler);
    }

    /**
     * NetworkConfigParser turns the legacy settings map into a CommunicationConfigImpl, after
     * which the typed overload does all checks and posting.
     */
    @Override
    @Deprecated
    public boolean fetchBuildings(Map<String, Object> configuration,
                                  es.zaltaren.sdk.utils.Handler<Collection<Building>> handler) {
        return fetchBuildings(NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    @Override
    @Deprecated
    public boolean fetchMapFromFloor(Floor floor, Map<String, Object> configuration,
                                             es.zaltaren.sdk.utils.Handler<Bitmap> handler) {
        return fetchMapFromFloor(floor, NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    /**
     * Reads the building's identifier and delegates, so the null and empty ID checks happen in the
     * String overload.
     */
    @Override
    @Deprecated
    public boolean fetchBuildingInfo(Building building,
                                     es.zaltaren.sdk.utils.Handler<BuildingInfo> handler) {
        return fetchBuildingInfo(building.getIdentifier(),
                new CommunicationConfigImpl(
                        new NetworkOptionsImpl.Builder().build()), handler);
    }

    @Override
    @Deprecated
    public boolean fetchBuildingInfo(final Building building, Map<String, Object> configuration,
                                     es.zaltaren.sdk.utils.Handler<BuildingInfo> handler) {
        return fetchBuildingInfo(building.getIdentifier(), NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    @Override
    @Deprecated
    public boolean fetchFloorsFromBuilding(Building building,
                                           es.zaltaren.sdk.utils.Handler<Collection<Floor>> handler) {
        return fetchFloorsFromBuilding(building.getIdentifier(),
                new CommunicationConfigImpl(
                        new NetworkOptionsImpl.Builder().build()), handler);
    }

    @Override
    @Deprecated
    public boolean fetchFloorsFromBuilding(Building building, Map<String, Object> configuration,
                                           es.zaltaren.sdk.utils.Handler<Collection<Floor>> handler) {
        return fetchFloorsFromBuilding(building.getIdentifier(), NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    @Override
    @Deprecated
    public boolean fetchEventsFromBuilding(Building building,
                                           es.zaltaren.sdk.utils.Handler<Collection<ZaltarenEvent>> handler) {
        return fetchEventsFromBuilding(building.getIdentifier(), new CommunicationConfigImpl(), handler);
    }

    @Override
    @Deprecated
    public boolean fetchEventsFromBuilding(Building building, Map<String, Object> configuration,
                                           es.zaltaren.sdk.utils.Handler<Collection<ZaltarenEvent>> handler) {
        return fetchEventsFromBuilding(building.getIdentifier(), NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean fetchEventsFromBuilding(final String buildingID, CommunicationConfig configuration,
                                           es.zaltaren.sdk.utils.Handler<Collection<ZaltarenEvent>> handler) {
        if (handler == null || buildingID == null || buildingID.isEmpty()) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);

        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Events use NetworkOptionsData directly rather than CacheProvider settings. The path
                // is the building ID followed by "events.json".
                NetworkOptions options = configuration == null ? null : configuration.getNetworkOptions();
                NetworkOptionsData.Builder builder = new NetworkOptionsData.Builder();
                NetworkOptionsData requestOptions = new NetworkOptionsData(builder).applyOptions(options);
                String path = UrlPaths.buildingPath(buildingID, "events.json");
                repository.cacheManager.checkInitialized();
                // Same request shape as the floors fetch but with the events endpoint and
                // eventParser, and checkInitialized again precedes reading metadataCache.
                CachedResourceFetcher request = new CachedResourceFetcher<>(repository.client, ApiEndpoints.PROJECT_EVENTS, path,
                        repository.cacheManager.metadataCache, new ExecutorConfig(), CartographyParsers.eventParser, "fetchBuildingEvents");
                // The caller's adapter goes straight into RepositoryCallback with no list handler
                // in between, unlike the floors fetch.
                repository.requestQueue.enqueue(requestOptions, new RepositoryCallback(repository, responseHandler),
                        request, new String[]{buildingID}, repository.context);
            }
        });
    }

    @Override
    public boolean fetchGeofencesFromBuilding(Building building,
                                              final es.zaltaren.sdk.utils.Handler<List<Geofence>> handler) {
        return fetchGeofencesFromBuilding(building, new CommunicationConfigImpl(), handler);
    }

    /**
     * Only a null building is rejected here, and the options are copied onto the CacheProvider
     * before that check. The wrapper copies the geofence list into a new ArrayList before
     * delivery, as fetchBuildings does with buildings.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean fetchGeofencesFromBuilding(Building building,
                                              CommunicationConfig configuration,
                                              es.zaltaren.sdk.utils.Handler<List<Geofence>> handler) {
        CacheProvider cacheProvider = new CacheProvider();
        if (configuration != null) {
            cacheProvider.options = configuration.getNetworkOptions();
        }

        if (building == null) {
            return false;
        }

        ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, new DelegatingHandler<List<Geofence>>(handler) {
                    @Override
                    public void onSuccess(List<Geofence> data) {
                        handler.onSuccess(new ArrayList<Geofence>(data));
                    }
                });
        // GeofenceFetchTask receives the building object and the pre-filled CacheProvider, and
        // reports through the copying adapter.
        return workerHandler.post(new GeofenceFetchTask(this, building, cacheProvider, responseHandler));
    }

    @Override
    @Deprecated
    public boolean fetchGeofencesFromBuilding(Building building, Map<String, Object> configuration,
                                              es.zaltaren.sdk.utils.Handler<List<Geofence>> handler) {
        return fetchGeofencesFromBuilding(building, NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    /**
     * POIs come in two stages: the posted task first requests POI categories from the repository,
     * and CategoryDownloadCallback hands them to the CollectionRequest, the only object here that
     * holds the building ID. The CollectionRequest fills both of the callback's handler slots, and
     * responseHandler fills both of the CollectionRequest's.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean fetchOutdoorPOIsFromBuilding(String buildingID, CommunicationConfig configuration, es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        if (handler == null || buildingID == null || buildingID.isEmpty()) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);

        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                CacheProvider cacheProvider = new CacheProvider(configuration);

                CollectionRequest categoryHandler = new CollectionRequest(
                    CommunicationManagerImpl.this, responseHandler, buildingID, cacheProvider, responseHandler);

                repository.fetchPoiCategories(cacheProvider.buildSettings(),
                        new RepositoryCallback(repository,
                            new CategoryDownloadCallback(CommunicationManagerImpl.this,
                                categoryHandler, cacheProvider, categoryHandler)));
            }
        });
    }

    @Override
    public boolean fetchOutdoorPOIsFromBuilding(String buildingID, es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        return fetchOutdoorPOIsFromBuilding(buildingID, new CommunicationConfigImpl(), handler);
    }

    @Override
    @Deprecated
    public boolean fetchOutdoorPOIsFromBuilding(Building building, Map<String, Object> configuration, es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        return fetchOutdoorPOIsFromBuilding(building.getIdentifier(), NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    @Override
    @Deprecated
    public boolean fetchOutdoorPOIsFromBuilding(final Building building, final es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        return fetchOutdoorPOIsFromBuilding(building.getIdentifier(), new CommunicationConfigImpl(), handler);
    }

    /**
     * Same category-first flow as the outdoor fetch; the only difference is that
     * BuildingPoisCallback receives the categories in place of CollectionRequest.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean fetchIndoorPOIsFromBuilding(String buildingID, CommunicationConfig configuration, es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        if (handler == null || buildingID == null || buildingID.isEmpty()) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);

        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                CacheProvider cacheProvider = new CacheProvider(configuration);

                BuildingPoisCallback categoryHandler = new BuildingPoisCallback(
                        CommunicationManagerImpl.this, responseHandler, buildingID, cacheProvider, responseHandler);

                repository.fetchPoiCategories(cacheProvider.buildSettings(),
                        new RepositoryCallback(repository,
                            new CategoryDownloadCallback(CommunicationManagerImpl.this,
                                categoryHandler, cacheProvider, categoryHandler)));
            }
        });
    }

    @Override
    public boolean fetchIndoorPOIsFromBuilding(String buildingID, es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        return fetchIndoorPOIsFromBuilding(buildingID, new CommunicationConfigImpl(), handler);
    }

    @Override
    @Deprecated
    public boolean fetchIndoorPOIsFromBuilding(Building building, Map<String, Object> configuration, es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        return fetchIndoorPOIsFromBuilding(building.getIdentifier(), NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    @Override
    @Deprecated
    public boolean fetchIndoorPOIsFromBuilding(Building building, es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        return fetchIndoorPOIsFromBuilding(building.getIdentifier(), new CommunicationConfigImpl(), handler);
    }

    /**
     * The wrapper passes the scans through unchanged. Building and floor must both be non-null, or
     * false is returned and nothing is posted.
     */
    @Override
    public boolean fetchCalibrationBleScans(Building building, Floor floor,
                                            final es.zaltaren.sdk.utils.Handler<Scans> handler) {
        es.zaltaren.sdk.utils.Handler<Scans> mHandler =
                new DelegatingHandler<Scans>(handler) {
                    @Override
                    public void onSuccess(Scans data) {
                        Scans scans = data;
                        handler.onSuccess(scans);
                    }
                };

        if (building == null || floor == null) {
            return false;
        }

        ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, mHandler);
        return workerHandler.post(
                new FetchCalibrationBleScansTask(this, floor, responseHandler, building));
    }

    /**
     * Same checks and pass-through wrapper as the BLE variant; the fetch itself is done by
     * CalibrationFetchTask.
     */
    @Override
    public boolean fetchCalibrationWifiScans(Building building, Floor floor,
                                            final es.zaltaren.sdk.utils.Handler<Scans> handler) {
        es.zaltaren.sdk.utils.Handler<Scans> mHandler =
                new DelegatingHandler<Scans>(handler) {
                    @Override
                    public void onSuccess(Scans data) {
                        Scans scans = data;
                        handler.onSuccess(scans);
                    }
                };

        if (building == null || floor == null) {
            return false;
        }

        ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, mHandler);
        return workerHandler.post(new CalibrationFetchTask(this, floor, responseHandler, building));
    }

    /**
     * Areas are copied into a new ArrayList before delivery, and FloorCalibrationTask does the
     * fetch for the given building and floor.
     */
    @Override
    public boolean fetchCalibratedArea(Building building, Floor floor, final es.zaltaren.sdk.utils.Handler<Collection<CalibrationArea>> handler) {
        es.zaltaren.sdk.utils.Handler<Collection<CalibrationArea>> mHandler =
                new DelegatingHandler<Collection<CalibrationArea>>(handler) {
                    @Override
                    public void onSuccess(Collection<CalibrationArea> data) {
                        handler.onSuccess(new ArrayList<>(data));
                    }
                };

        if (building == null || floor == null) {
            return false;
        }

        ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, mHandler);
        return workerHandler.post(new FloorCalibrationTask(this, floor, responseHandler, building));
    }

    /**
     * The selected flag goes to the repository along with the category, the request options and a
     * new BitmapDecoder per request, so one method serves both the normal and the selected icon.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean fetchPoiCategoryIcon(PoiCategory category, boolean selected,
                                        CommunicationConfig configuration,
                                        final es.zaltaren.sdk.utils.Handler<Bitmap> handler) {
        if (category == null || handler == null) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);

        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                NetworkOptions options = configuration == null ? null : configuration.getNetworkOptions();
                NetworkOptionsData.Builder builder = new NetworkOptionsData.Builder();
                NetworkOptionsData requestOptions = new NetworkOptionsData(builder).applyOptions(options);
                repository.fetchPoiCategoryIcon(
                        category,
                        selected,
                        requestOptions,
                        new RepositoryCallback(repository, responseHandler),
                        new BitmapDecoder());
            }
        });
    }

    /**
     * Dispatches through the deprecated Normal and Selected methods, which come back to the
     * configured overload with a default config. For selected true the chain is
     * fetchPoiCategoryIconSelected, then fetchPoiCategoryIcon with true and a new
     * CommunicationConfigImpl.
     */
    @Override
    public boolean fetchPoiCategoryIcon(final PoiCategory category, boolean selected,
            es.zaltaren.sdk.utils.Handler<Bitmap> handler) {
        return selected ?
                fetchPoiCategoryIconSelected(category, handler) :
                fetchPoiCategoryIconNormal(category, handler);
    }

    /**
     * Runs on the caller's thread rather than the worker and always returns true; the handler goes
     * to the repository without a ResponseHandlerAdapter.
     */
    @Override
    public boolean logout(es.zaltaren.sdk.utils.Handler<Object> handler) {
        repository.logout(handler);
        return true;
    }

    /**
     * Whether user info is cached is checked on the worker thread when the task runs, not at call
     * time.
     */
    @Override
    public boolean fetchOrganizationTheme(es.zaltaren.sdk.utils.Handler<OrganizationTheme> handler) {
        if (handler == null) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, handler);

        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = repository.sessionManager.user;
                if (userInfo == null) {
                    // No cached user info yet: authenticate first, then deliver the theme
                    OrganizationThemeCallback themeCallback =
                            new OrganizationThemeCallback(repository, responseHandler, responseHandler);
                    // Locking on repository serializes this authenticate call with the one in
                    // validateUserCredentials, which takes the same monitor.
                    synchronized (repository) {
                        repository.sessionManager.authenticate(new AuthenticationCallback(repository, themeCallback));
                    }
                } else {
                    // With user info present, authenticate is skipped and the repository delivers
                    // the theme from that user.
                    repository.deliverOrganizationTheme(responseHandler, userInfo);
                }
            }
        });
    }

    /**
     * The repository's key-value list is mapped twice: first into outdoor location options, then
     * into a location request that embeds those options, and the request is wrapped in a
     * RemoteConfig.
     */
    @Override
    public boolean fetchRemoteConfig(es.zaltaren.sdk.utils.Handler<RemoteConfig> handler) {
        if (handler == null) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, handler);

        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                repository.fetchConfigurations(
                        new es.zaltaren.sdk.utils.Handler() {
                    @Override
                    public void onSuccess(Object data) {
                        // The repository must deliver a List here; any other type fails this cast
                        // with ClassCastException.
                        List keyValues = (List) data;
                        LocationConfig2.ConfigMapper mapper = LocationConfig2.mapper;
                        // Outdoor options are built first so the request builder can take them
                        // through outdoorLocationOptions before its own build.
                        OutdoorLocationOptions outdoor = mapper.buildOutdoorOptionsBuilder(keyValues).build();
                        LocationRequest locationRequest = mapper.buildRequestBuilder(keyValues)
                                .outdoorLocationOptions(outdoor).build();
                        RemoteConfig remoteConfig = new RemoteConfig(locationRequest);
                        responseHandler.onSuccess(remoteConfig);
                    }

                    @Override
                    public void onFailure(es.zaltaren.sdk.error.Error error) {
                        responseHandler.onFailure(error);
                    }
                });
            }
        });
    }

    /**
     * The building's identifier is read inside the posted task, when it runs on the worker thread,
     * not at call time.
     */
    @Override
    @Deprecated
    public boolean fetchRailWidth(final Building building,
            final es.zaltaren.sdk.utils.Handler<Float> handler) {
        if (handler == null || building == null) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);

        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                repository.fetchRailWidth(building.getIdentifier(), responseHandler);
            }
        });
    }

    /**
     * A null or empty ID or a null handler returns false; otherwise the repository performs the
     * request and reports through the adapter.
     */
    @Override
    public boolean fetchRailWidth(final String buildingID,
            final es.zaltaren.sdk.utils.Handler<Float> handler) {
        if (handler == null || buildingID == null || buildingID.isEmpty()) {
            return false;
        }

        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);

        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                repository.fetchRailWidth(buildingID, responseHandler);
            }
        });
    }

    /**
     * Widths outside 1 to 12 inclusive are rejected before anything is posted: 1 and 12 pass,
     * while 0.5 and 12.5 return false.
     */
    @Override
    @Deprecated
    public boolean updateRailWidth(final Building building, final float railWidth,
            final es.zaltaren.sdk.utils.Handler<Object> handler) {
        if (building == null || railWidth < 1 || railWidth > 12) {
            return false;
        }
        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);
        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                repository.updateRailWidth(building.getIdentifier(), railWidth, responseHandler);
            }
        });
    }

    /**
     * Same inclusive 1 to 12 range as the Building overload, plus a non-null, non-empty ID.
     */
    @Override
    public boolean updateRailWidth(final String buildingID, final float railWidth,
            final es.zaltaren.sdk.utils.Handler<Object> handler) {
        if (buildingID == null || buildingID.isEmpty() || railWidth < 1 || railWidth > 12) {
            return false;
        }
        final ResponseHandlerAdapter responseHandler = new ResponseHandlerAdapter(this, handler);
        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                repository.updateRailWidth(buildingID, railWidth, responseHandler);
            }
        });
    }

    /**
     * The legacy icon entry points all end in fetchPoiCategoryIcon with an explicit selected flag:
     * false for these Normal variants.
     */
    @Deprecated
    @Override
    public boolean fetchPoiCategoryIconNormal(final PoiCategory category,
            Map<String, Object> configuration,
            es.zaltaren.sdk.utils.Handler<Bitmap> handler) {
        return fetchPoiCategoryIcon(category, false, NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    @Deprecated
    @Override
    public boolean fetchPoiCategoryIconNormal(PoiCategory category, es.zaltaren.sdk.utils.Handler<Bitmap> handler) {
        return fetchPoiCategoryIcon(category, false, new CommunicationConfigImpl(), handler);
    }

    /**
     * The parameter named normalIcon is the category whose selected icon is fetched, since true is
     * passed for selected.
     */
    @Deprecated
    @Override
    public boolean fetchPoiCategoryIconSelected(PoiCategory normalIcon,
            Map<String, Object> configuration,
            es.zaltaren.sdk.utils.Handler<Bitmap> handler) {
        return fetchPoiCategoryIcon(normalIcon, true, NetworkConfigParser.buildNetworkConfig(configuration), handler);
    }

    @Deprecated
    @Override
    public boolean fetchPoiCategoryIconSelected(PoiCategory normalIcon, es.zaltaren.sdk.utils.Handler<Bitmap> handler) {
        return fetchPoiCategoryIcon(normalIcon, true, new CommunicationConfigImpl(), handler);
    }

    /**
     * The occurrence is built on the caller's thread from the event's ID and the device ID before
     * anything is posted, so the first upload and its retry send the same object.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean createOccurrenceForEvent(final ZaltarenEvent event,
                                            final es.zaltaren.sdk.utils.Handler<EventOccurrence> handler) {
        if (event == null || handler == null) {
            return false;
        }

        final EventOccurrence occurrence = new EventOccurrence(event.getId(), ZaltarenSdk.getDeviceID());

        final ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, handler);

        // On failure, retry the upload after 30 seconds
        SuccessForwardingHandler<EventOccurrence> workerHandler = new SuccessForwardingHandler<EventOccurrence>(responseHandler) {
            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                Handler workerHandler = CommunicationManagerImpl.this.workerHandler;
                OccurrenceUploader uploadTask =
                        new OccurrenceUploader(CommunicationManagerImpl.this, occurrence, responseHandler);
                // The retry reports to responseHandler directly, not to this wrapper, so a failed
                // retry goes to the caller and schedules nothing more: at most two attempts, the
                // second 30000 ms after the first fails.
                workerHandler.postDelayed(uploadTask, 30000L);
            }
        };

        // The this qualifier is needed because the local SuccessForwardingHandler has the same
        // name as the field.
        return this.workerHandler.post(new OccurrenceUploader(this, occurrence, workerHandler));
    }

    /**
     * The occurrence must already have an ID; a missing one, or a null handler or action, returns
     * false with nothing posted.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean updateOccurrence(final EventOccurrence occurrence, final EventAction action,
                                    final es.zaltaren.sdk.utils.Handler<EventOccurrence> handler) {
        if (occurrence == null || !occurrence.hasId() || handler == null || action == null) {
            return false;
        }

        // The occurrence is changed on the caller's thread before the upload is posted.
        // EVENT_CLICKED marks the click once, and any other action counts as a conversion that
        // needs a prior click: converting an unclicked occurrence returns false and posts nothing,
        // and repeated calls keep the first marking.
        switch (action) {
            case EVENT_CLICKED:
                if (!occurrence.isClicked()) {
                    occurrence.clickedNow();
                }
                break;
            default:
                if (!occurrence.isClicked()) {
                    return false;
                }
                if (!occurrence.isConverted()) {
                    occurrence.convertedNow();
                }
        }

        final ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, handler);

        // On failure, retry the upload after 30 seconds
        SuccessForwardingHandler<EventOccurrence> workerHandler = new SuccessForwardingHandler<EventOccurrence>(responseHandler) {
            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                Handler workerHandler = CommunicationManagerImpl.this.workerHandler;
                EventUploadTask uploadTask =
                        new EventUploadTask(CommunicationManagerImpl.this, occurrence, action, responseHandler);
                // As in createOccurrenceForEvent, the retry uses responseHandler, so only one
                // delayed retry is scheduled per call.
                workerHandler.postDelayed(uploadTask, 30000L);
            }
        };
        return this.workerHandler.post(new EventUploadTask(this, occurrence, action, workerHandler));
    }
    /**
     * Runs synchronously on the caller's thread and requires the cache field to hold a
     * LocalDataStore, or the cast throws ClassCastException.
     */
    @Override
    public void invalidateCache() {
        LocalDataStore cache = (LocalDataStore) this.cache;
        cache.clear();
    }

    /**
     * Authentication runs on the caller's thread under the repository lock, and the method always
     * returns true. On success a ReportRunnable is posted to the worker before the caller's
     * onSuccess runs, so reporting is queued even if the caller's handler throws.
     */
    @Override
    public boolean validateUserCredentials(es.zaltaren.sdk.utils.Handler<Object> handler) {
        DelegatingHandler<Object> delegatingHandler = new DelegatingHandler<Object>(handler) {
            @Override
            public void onSuccess(Object data) {
                workerHandler.post(new ReportRunnable(CommunicationManagerImpl.this));
                handler.onSuccess(data);
            }
        };

        synchronized (repository) {
            repository.sessionManager.authenticate(new AuthenticationCallback(repository, delegatingHandler));
        }
        return true;
    }

    /**
     * Returns the repository's executor as it is; this manager adds no wrapping.
     */
    @Override
    public HttpRequestExecutor getHttpRequestExecutor() {
        return repository.httpRequestExecutor;
    }

    @Override
    public boolean prefetchPositioningInfo(es.zaltaren.sdk.utils.Handler<String> handler) {
        return prefetchPositioningInfo(new CommunicationConfigImpl(), handler);
    }

    /**
     * With no ID list given, a new empty list is passed on, and BuildingPrefetcher receives it as
     * is.
     */
    @Override
    public boolean prefetchPositioningInfo(CommunicationConfig config,
                                           es.zaltaren.sdk.utils.Handler<String> handler) {
        List<String> buildingIds = new ArrayList<>();
        return prefetchPositioningInfo(buildingIds, config, handler);
    }

    @Override
    public boolean prefetchPositioningInfo(List<String> list,
                                           es.zaltaren.sdk.utils.Handler<String> handler) {
        return prefetchPositioningInfo(list, new CommunicationConfigImpl(), handler);
    }

    /**
     * Only a null handler is rejected. Unlike the other fetches, the ResponseHandlerAdapter is
     * created inside the posted task, on the worker thread.
     */
    @Override
    public boolean prefetchPositioningInfo(final List<String> buildingIds,
                                           final CommunicationConfig config,
                                           final es.zaltaren.sdk.utils.Handler<String> handler) {
        if (handler == null) {
            return false;
        }

        return workerHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.log("Buildings to prefetch: " + buildingIds, "fetch_info");
                Logger.log("Thread prefetch start: " + Thread.currentThread().getName(), "thread_info");
                NetworkOptions options = config == null ? null : config.getNetworkOptions();
                NetworkOptionsData.Builder builder = new NetworkOptionsData.Builder();
                NetworkOptionsData requestOptions = new NetworkOptionsData(builder).applyOptions(options);
                BuildingPrefetcher buildingPrefetcher = new BuildingPrefetcher(buildingIds, requestOptions);
                ResponseHandlerAdapter responseHandler =
                        new ResponseHandlerAdapter(CommunicationManagerImpl.this, handler);
                // The callback is set after construction but before the buildings fetch starts, so
                // the prefetcher already has it when BuildingsPrefetchCallback is invoked.
                buildingPrefetcher.callback = responseHandler;

                // Buildings are fetched through SdkState.apiClient rather than this manager's
                // repository, using the options stored on the prefetcher.
                SdkState.apiClient.fetchBuildings(buildingPrefetcher.options,
                        new BuildingsPrefetchCallback(responseHandler, buildingPrefetcher));
            }
        });
    }

    @Deprecated
    @Override
    public boolean prefetchPositioningInfo(Map<String, Object> map,
                                           es.zaltaren.sdk.utils.Handler<String> handler) {
        return prefetchPositioningInfo(new ArrayList<String>(), map, handler);
    }

    @Deprecated
    @Override
    public boolean prefetchPositioningInfo(List<String> buildingIds,
                                           Map<String, Object> map,
                                           es.zaltaren.sdk.utils.Handler<String> handler) {
        CommunicationConfigImpl configuration = NetworkConfigParser.buildNetworkConfig(map);
        return prefetchPositioningInfo(buildingIds, configuration, handler);
    }

    /**
     * The legacy event names map onto the occurrence methods; the Map argument of the overloads
     * below is ignored.
     */
    @Deprecated
    @Override
    public boolean eventSeen(ZaltarenEvent event, es.zaltaren.sdk.utils.Handler<EventOccurrence> handler) {
        return createOccurrenceForEvent(event, handler);
    }

    @Deprecated
    @Override
    public boolean eventClicked(EventOccurrence occurrence,
                                es.zaltaren.sdk.utils.Handler<EventOccurrence> handler) {
        return updateOccurrence(occurrence, EventAction.EVENT_CLICKED, handler);
    }

    @Deprecated
    @Override
    public boolean eventConverted(EventOccurrence occurrence,
                                  es.zaltaren.sdk.utils.Handler<EventOccurrence> handler) {
        return updateOccurrence(occurrence, EventAction.EVENT_CONVERTED, handler);
    }


    @Deprecated
    @Override
    public boolean eventSeen(ZaltarenEvent event, Map<String, Object> map, es.zaltaren.sdk.utils.Handler<EventOccurrence> handler) {
        return createOccurrenceForEvent(event, handler);
    }

    @Deprecated
    @Override
    public boolean eventClicked(EventOccurrence occurrence,
                                Map<String, Object> map,
                                es.zaltaren.sdk.utils.Handler<EventOccurrence> handler) {
        return updateOccurrence(occurrence, EventAction.EVENT_CLICKED, handler);
    }

    @Deprecated
    @Override
    public boolean eventConverted(EventOccurrence occurrence,
                                  Map<String, Object> map,
                                  es.zaltaren.sdk.utils.Handler<EventOccurrence> handler) {
        return updateOccurrence(occurrence, EventAction.EVENT_CONVERTED, handler);
    }

    @Override
    public boolean fetchAllPOIsFromUser(es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        return fetchAllPOIsFromUser(new CommunicationConfigImpl(), handler);
    }

    /**
     * A null configuration is accepted, and AllPoisFetchTask then applies null options; only a
     * null handler returns false.
     */
    @Override
    public boolean fetchAllPOIsFromUser(CommunicationConfig configuration,
                                        es.zaltaren.sdk.utils.Handler<Collection<Poi>> handler) {
        if (handler == null) return false;
        ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, handler);
        return workerHandler.post(
                new AllPoisFetchTask(this, configuration, responseHandler));
    }

    @Override
    public boolean fetchPoiCategories(
            es.zaltaren.sdk.utils.Handler<Collection<PoiCategory>> handler) {
        return fetchPoiCategories(new CommunicationConfigImpl(), handler);
    }

    /**
     * A null configuration reaches the CacheProvider inside PoiCategoriesFetchTask; only a null
     * handler returns false.
     */
    @Override
    public boolean fetchPoiCategories(CommunicationConfig configuration,
                                      es.zaltaren.sdk.utils.Handler<Collection<PoiCategory>> handler) {
        if (handler == null) return false;
        ResponseHandlerAdapter responseHandler =
                new ResponseHandlerAdapter(this, handler);
        return workerHandler.post(
                new PoiCategoriesFetchTask(this, configuration, responseHandler));
    }

    @Deprecated
    @Override
    public boolean fetchPoiCategories(Map<String, Object> configuration,
                                      es.zaltaren.sdk.utils.Handler<Collection<PoiCategory>> map) {
        CommunicationConfigImpl config = NetworkConfigParser.buildNetworkConfig(configuration);
        return fetchPoiCategories(config, map);
    }

    /**
     * Rebuilds each POI with the full PoiCategory whose identifier matches the POI's category
     * identifier. If either collection is null or empty, the original pois collection is returned
     * unchanged. A later category with a duplicate identifier overwrites the earlier one in the
     * map, and a POI whose category ID has no match is rebuilt with a null category. Example: with
     * categories A and B, a POI that references B's ID comes back holding B's object.
     */
    public static Collection attachCategoriesToPois(CommunicationManagerImpl manager,
            Collection<PoiCategory> categories, Collection<Poi> pois) {
        if (categories != null && pois != null && !categories.isEmpty() && !pois.isEmpty()) {
            Map<String, PoiCategory> categoryMap = new HashMap<>();
            for (PoiCategory category : categories) {
                categoryMap.put(category.getIdentifier(), category);
            }

            // Presized to the POI count because each POI yields exactly one result, kept in input
            // order.
            Collection<Poi> result = new ArrayList<>(pois.size());
            for (Poi poi : pois) {
                PoiCategory category = categoryMap.get(poi.getCategory().getIdentifier());
                Poi newPoi = new Poi.Builder(poi).category(category).build();
                result.add(newPoi);
            }
            return result;
        }
        return pois;
    }

    /**
     * Builds one converter from the building's dimensions, center and rotation and uses it for
     * every geofence, giving each polygon vertex both its geographic and its cartesian form. A
     * null list gives an empty list, never null.
     */
    public static List convertAreasToPoints(CommunicationManagerImpl manager, Building building, List geofences) {
        CoordinateConverter coordinateConverter = new CoordinateConverter(building.getDimensions(),
                building.getCenter(), building.getRotation());

        List<CoordinateGeofence> result = new ArrayList<>();
        if (geofences != null) {
            // The raw list must hold only CoordinateGeofence elements, or iteration throws
            // ClassCastException.
            for (CoordinateGeofence geofence : (List<CoordinateGeofence>) geofences) {
                List<Point> polygonPoints = new ArrayList<>();
                // Each vertex becomes a Point tagged with the geofence's building and floor IDs,
                // holding the original coordinate and its converted cartesian one.
                for (Coordinate coordinate : geofence.coordinates) {
                    Point point = new Point(geofence.getBuildingIdentifier(),
                            geofence.getFloorIdentifier(),
                            coordinate,
                            coordinateConverter.toCartesianCoordinate(coordinate));
                    polygonPoints.add(point);
                }
                // The builder starts from the existing geofence and sets the new polygon points;
                // the built result is cast back to CoordinateGeofence.
                CoordinateGeofence geofenceWithPoints = (CoordinateGeofence) new CoordinateGeofence
                        .CoordinateGeofenceBuilder(geofence)
                        .polygonPoints(polygonPoints)
                        .build();
                result.add(geofenceWithPoints);
            }
        }
        return result;
    }

    /**
     * Converts each cartesian scan coordinate to geographic form and stores the resulting Points
     * through setPoints, so the Scans object passed in is changed in place rather than copied.
     */
    public static void applyScanPoints(CommunicationManagerImpl manager, Scans calibrationScans,
                                       Building building, Floor floor) {
        Collection<CartesianCoordinate> cartesianCoordinates =
                calibrationScans.cartesianCoordinates;
        CoordinateConverter converter = new CoordinateConverter(building.getDimensions(),
                building.getCenter(), building.getRotation());
        List<Point> points = new ArrayList<>();
        for (CartesianCoordinate coordinate : cartesianCoordinates) {
            // Flip the y axis before converting to geographic coordinates
            CartesianCoordinate fixedYcoordinate = new CartesianCoordinate(coordinate.getX(),
                    building.getDimensions().getHeight() - coordinate.getY());
            Coordinate latLng = converter.toCoordinate(fixedYcoordinate);
            // The Point keeps the original, unflipped coordinate as its cartesian part; only the
            // geographic conversion uses the flipped y. Example: with a height of 50, y 10 is
            // converted as y 40.
            Point point = new Point(floor.getBuildingIdentifier(), floor.getIdentifier(),
                    latLng, coordinate);
            points.add(point);
        }
        calibrationScans.setPoints(points);
    }

    public static final int NONE = 0;
}
