/*
 * Declares the SDK's calls to the dashboard's API, most of them asynchronous and paired with a
 * Handler of the expected result type. Many calls come in three forms: without options, with a
 * CommunicationConfig carrying NetworkOptions, and a deprecated form taking a legacy Map.
 * Building-scoped calls take either the building's ID string or, mostly in deprecated forms, a
 * Building object. Event calls create and update EventOccurrence records, and
 * getHttpRequestExecutor exposes an executor for arbitrary API paths.
 */
package es.zaltaren.sdk.communication;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.CalibrationArea;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.model.cartography.calibration.Scans;
import es.zaltaren.sdk.model.configuration.RemoteConfig;
import es.zaltaren.sdk.model.geofencing.EventAction;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.model.organization.OrganizationTheme;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenEvent;

/**
 * The dashboard's data: buildings, floors and their maps, POIs and categories, events, geofences,
 * calibration data, theme and remote configuration. Each fetch returns whether it was started;
 * its result or error arrives on the handler. The Map forms take the legacy configuration keys.
 */
public interface CommunicationManager {

    /**
     * The CommunicationConfig forms let one call choose its cache strategy and image preloading
     * through NetworkOptions. CommunicationConfigImpl's no-argument constructor leaves both
     * options null, which keeps the SDK's default.
     */
    boolean fetchBuildings(CommunicationConfig configuration, Handler<Collection<Building>> handler);

    boolean fetchBuildingInfo(String buildingID, CommunicationConfig configuration, Handler<BuildingInfo> handler);

    boolean fetchFloorsFromBuilding(String buildingID, CommunicationConfig configuration, Handler<Collection<Floor>> handler);

    /**
     * The floor's map reaches the handler as an Android Bitmap, not as raw bytes.
     */
    boolean fetchMapFromFloor(Floor floor, CommunicationConfig configuration, Handler<Bitmap> handler);

    boolean fetchBuildingInfo(String buildingID, Handler<BuildingInfo> handler);

    boolean fetchBuildings(Handler<Collection<Building>> handler);

    boolean fetchEventsFromBuilding(String buildingID, Handler<Collection<ZaltarenEvent>> handler);

    boolean fetchFloorsFromBuilding(String buildingID, Handler<Collection<Floor>> handler);

    boolean fetchMapFromFloor(Floor floor, Handler<Bitmap> handler);

    /**
     * The deprecated Map forms take configuration as loosely typed key/value pairs; the
     * non-deprecated overloads take a String ID and a CommunicationConfig instead.
     */
    @Deprecated
    boolean fetchBuildings(Map<String, Object> configuration, Handler<Collection<Building>> handler);

    @Deprecated
    boolean fetchMapFromFloor(Floor floor, Map<String, Object> configuration, Handler<Bitmap> handler);

    /**
     * The Building-object forms are deprecated in favour of the overloads above that take a String
     * buildingID.
     */
    @Deprecated
    boolean fetchBuildingInfo(Building building, Handler<BuildingInfo> handler);

    @Deprecated
    boolean fetchBuildingInfo(Building building, Map<String, Object> configuration, Handler<BuildingInfo> handler);

    @Deprecated
    boolean fetchFloorsFromBuilding(Building building, Handler<Collection<Floor>> handler);

    @Deprecated
    boolean fetchFloorsFromBuilding(Building building, Map<String, Object> configuration, Handler<Collection<Floor>> handler);

    @Deprecated
    boolean fetchEventsFromBuilding(Building building, Handler<Collection<ZaltarenEvent>> handler);

    @Deprecated
    boolean fetchEventsFromBuilding(Building building, Map<String, Object> configuration, Handler<Collection<ZaltarenEvent>> handler);

    boolean fetchEventsFromBuilding(String buildingID, CommunicationConfig configuration, Handler<Collection<ZaltarenEvent>> handler);

    /**
     * Unlike most building-scoped fetches, geofences have no String ID overload: every form takes
     * a Building, and the handler receives a List rather than a Collection.
     */
    boolean fetchGeofencesFromBuilding(Building building, Handler<List<Geofence>> handler);

    boolean fetchGeofencesFromBuilding(Building building, CommunicationConfig configuration, Handler<List<Geofence>> handler);

    @Deprecated
    boolean fetchGeofencesFromBuilding(Building building, Map<String, Object> configuration, Handler<List<Geofence>> handler);

    boolean fetchOutdoorPOIsFromBuilding(String buildingID, CommunicationConfig configuration, Handler<Collection<Poi>> handler);

    boolean fetchOutdoorPOIsFromBuilding(String buildingID, Handler<Collection<Poi>> handler);

    @Deprecated
    boolean fetchOutdoorPOIsFromBuilding(Building building, Map<String, Object> configuration, Handler<Collection<Poi>> handler);

    @Deprecated
    boolean fetchOutdoorPOIsFromBuilding(Building building, Handler<Collection<Poi>> handler);

    boolean fetchIndoorPOIsFromBuilding(String buildingID, CommunicationConfig configuration, Handler<Collection<Poi>> handler);

    boolean fetchIndoorPOIsFromBuilding(String buildingID, Handler<Collection<Poi>> handler);

    @Deprecated
    boolean fetchIndoorPOIsFromBuilding(Building building, Map<String, Object> configuration, Handler<Collection<Poi>> handler);

    @Deprecated
    boolean fetchIndoorPOIsFromBuilding(Building building, Handler<Collection<Poi>> handler);

    /**
     * The calibration fetches are scoped to one floor of one building and have neither
     * CommunicationConfig nor Map forms.
     */
    boolean fetchCalibrationBleScans(Building building, Floor floor, Handler<Scans> handler);

    boolean fetchCalibrationWifiScans(Building building, Floor floor, Handler<Scans> handler);

    boolean fetchCalibratedArea(Building building, Floor floor, Handler<Collection<CalibrationArea>> handler);

    /**
     * The selected flag chooses which of the category's two icons is fetched; the Normal and
     * Selected methods further down take that choice as separate calls.
     */
    boolean fetchPoiCategoryIcon(PoiCategory category, boolean selected, CommunicationConfig configuration, Handler<Bitmap> handler);

    boolean fetchPoiCategoryIcon(PoiCategory category, boolean selected, Handler<Bitmap> handler);

    /**
     * The handler is typed Object and no result type is declared, so callers can rely only on
     * whether onSuccess or onFailure fires.
     */
    boolean logout(Handler<Object> handler);

    boolean fetchOrganizationTheme(Handler<OrganizationTheme> handler);

    boolean fetchRemoteConfig(Handler<RemoteConfig> handler);

    /**
     * Rail width is a float per building. Reading it and updating it each have a deprecated
     * Building form and a buildingID form, and an update reports completion through a Handler of
     * Object.
     */
    @Deprecated
    boolean fetchRailWidth(Building building, Handler<Float> handler);

    boolean fetchRailWidth(String buildingID, Handler<Float> handler);

    @Deprecated
    boolean updateRailWidth(Building building, float railWidth, Handler<Object> handler);

    boolean updateRailWidth(String buildingID, float railWidth, Handler<Object> handler);

    boolean fetchPoiCategoryIconNormal(PoiCategory category, Map<String, Object> configuration, Handler<Bitmap> handler);

    boolean fetchPoiCategoryIconNormal(PoiCategory category, Handler<Bitmap> handler);

    boolean fetchPoiCategoryIconSelected(PoiCategory normalIcon, Map<String, Object> configuration, Handler<Bitmap> handler);

    boolean fetchPoiCategoryIconSelected(PoiCategory normalIcon, Handler<Bitmap> handler);

    /**
     * createOccurrenceForEvent and eventSeen take a ZaltarenEvent and yield an EventOccurrence.
     * updateOccurrence, eventClicked and eventConverted take an occurrence, so one must be
     * obtained before those later calls.
     */
    boolean createOccurrenceForEvent(ZaltarenEvent event, Handler<EventOccurrence> handler);

    boolean updateOccurrence(EventOccurrence occurrence, EventAction action, Handler<EventOccurrence> handler);

    /**
     * The only void method here: it has no handler, so nothing reports when it completes.
     */
    void invalidateCache();

    boolean validateUserCredentials(Handler<Object> handler);

    /**
     * The returned executor runs an HttpRequest against the API's base URL with the SDK's client,
     * and passes the response body to the request's handler as an InputStream.
     */
    HttpRequestExecutor getHttpRequestExecutor();

    /**
     * The overloads combine an optional list of building IDs with an optional CommunicationConfig
     * or legacy Map; each delivers a String to the handler.
     */
    boolean prefetchPositioningInfo(Handler<String> handler);

    boolean prefetchPositioningInfo(CommunicationConfig config, Handler<String> handler);

    boolean prefetchPositioningInfo(List<String> list, Handler<String> handler);

    boolean prefetchPositioningInfo(List<String> buildingIds, CommunicationConfig config, Handler<String> handler);

    boolean prefetchPositioningInfo(Map<String, Object> map, Handler<String> handler);

    boolean prefetchPositioningInfo(List<String> buildingIds, Map<String, Object> map, Handler<String> handler);

    /**
     * Each of the three event calls also has a form taking a Map of extra settings.
     */
    boolean eventSeen(ZaltarenEvent event, Handler<EventOccurrence> handler);

    boolean eventClicked(EventOccurrence occurrence, Handler<EventOccurrence> handler);

    boolean eventConverted(EventOccurrence occurrence, Handler<EventOccurrence> handler);

    boolean eventSeen(ZaltarenEvent event, Map<String, Object> map, Handler<EventOccurrence> handler);

    boolean eventClicked(EventOccurrence occurrence, Map<String, Object> map, Handler<EventOccurrence> handler);

    boolean eventConverted(EventOccurrence occurrence, Map<String, Object> map, Handler<EventOccurrence> handler);

    /**
     * Unlike the indoor and outdoor POI fetches above, this one takes no building argument.
     */
    boolean fetchAllPOIsFromUser(Handler<Collection<Poi>> handler);

    boolean fetchAllPOIsFromUser(CommunicationConfig configuration, Handler<Collection<Poi>> handler);

    /**
     * Categories take no building argument; the three forms differ only in how options are passed.
     */
    boolean fetchPoiCategories(Handler<Collection<PoiCategory>> handler);

    boolean fetchPoiCategories(CommunicationConfig configuration, Handler<Collection<PoiCategory>> handler);

    boolean fetchPoiCategories(Map<String, Object> configuration, Handler<Collection<PoiCategory>> map);
}
