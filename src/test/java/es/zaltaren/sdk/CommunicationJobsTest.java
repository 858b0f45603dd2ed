/*
 * Each test runs one or a few CommunicationManager jobs through SdkCaller.fetch against the rule's
 * server, for building "1001". Each checks counts and identifiers that come from the server's
 * data. The search test fetches the indoor POIs and then filters them locally with
 * ZaltarenSearchManager, so only its fetch touches the server. SdkCaller.start runs before each
 * test so the SDK is initialised.
 */
package es.zaltaren.sdk;

import static es.zaltaren.sdk.SdkCaller.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.model.configuration.RemoteConfig;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.v1.ZaltarenEvent;
import es.zaltaren.sdk.v1.ZaltarenPOI;
import es.zaltaren.sdk.v1.ZaltarenSearchManager;
import es.zaltaren.sdk.v1.ZaltarenSearchManager.FilterMode;
import es.zaltaren.sdk.v1.ZaltarenSearchManager.KeyValueFilter;
import es.zaltaren.sdk.utils.Handler;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** The SDK's communication jobs, as its caller (IndoorLocationService) starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class CommunicationJobsTest {

    /**
     * Each test gets its own server.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void start() {
        SdkCaller.start();
    }

    /**
     * Reads the SDK's communication manager on every call, after the start in the setup method.
     */
    private static CommunicationManager comm() {
        return ZaltarenSdk.communicationManager();
    }

    @Test
    public void fetchBuildings() throws Exception {
        Collection<Building> buildings = fetch(h -> comm().fetchBuildings(h));
        assertEquals(1, buildings.size());
        assertEquals("1001", buildings.iterator().next().getIdentifier());
    }

    @Test
    public void fetchBuildingInfo() throws Exception {
        BuildingInfo info = fetch(h -> comm().fetchBuildingInfo("1001", h));
        assertEquals("1001", info.getBuilding().getIdentifier());
        // The server's building has 2 floors, 7 indoor POIs, 1 outdoor POI and 1 geofence. The
        // category check below depends on the collection's iteration order.
        assertEquals(2, info.getFloors().size());
        assertEquals(7, info.getIndoorPOIs().size());
        assertEquals("Information", info.getIndoorPOIs().iterator().next().getCategory().getName());
        assertEquals(1, info.getOutdoorPOIs().size());
        assertEquals(1, info.geofences.size());
    }

    @Test
    public void fetchFloorsAndMap() throws Exception {
        Collection<Floor> floors = fetch(h -> comm().fetchFloorsFromBuilding("1001", h));
        assertEquals(2, floors.size());
        Floor ground = floors.iterator().next();
        Bitmap map = fetch(h -> comm().fetchMapFromFloor(ground, h));
        // A positive width shows the map response was decoded into a real bitmap.
        assertTrue(map.getWidth() > 0);
    }

    @Test
    public void fetchPois() throws Exception {
        Collection<Poi> indoor = fetch(h -> comm().fetchIndoorPOIsFromBuilding("1001", h));
        assertEquals(7, indoor.size());
        Collection<Poi> outdoor = fetch(h -> comm().fetchOutdoorPOIsFromBuilding("1001", h));
        assertEquals(1, outdoor.size());
        Collection<Poi> all = fetch(h -> comm().fetchAllPOIsFromUser(h));
        // The user's POIs are the 7 indoor ones plus the 1 outdoor one.
        assertEquals(8, all.size());
    }

    @Test
    public void fetchCategoriesAndIcon() throws Exception {
        Collection<PoiCategory> categories = fetch(h -> comm().fetchPoiCategories(h));
        assertTrue(categories.size() > 1);
        // Fetches the icon of the first category returned.
        Bitmap icon = fetch(h -> comm().fetchPoiCategoryIcon(categories.iterator().next(), false, h));
        assertTrue(icon.getWidth() > 0);
    }

    @Test
    public void fetchEvents() throws Exception {
        Collection<ZaltarenEvent> events = fetch(h -> comm().fetchEventsFromBuilding("1001", h));
        assertEquals(1, events.size());
        ZaltarenEvent welcome = events.iterator().next();
        assertEquals(8001, welcome.getId());
        // Marking the event seen creates an occurrence for event 8001. Clicking that occurrence
        // keeps its id and sets the time it was clicked.
        EventOccurrence seen = fetch(h -> comm().eventSeen(welcome, h));
        assertEquals(8001, seen.getEventId());
        EventOccurrence clicked = fetch(h -> comm().eventClicked(seen, h));
        assertEquals(seen.getId(), clicked.getId());
        assertNotNull(clicked.getWhenClicked());
    }

    @Test
    public void fetchGeofences() throws Exception {
        // fetchGeofencesFromBuilding takes a Building, not an id, so the building comes from the
        // info call first.
        Building building = fetch((Handler<BuildingInfo> h) -> comm().fetchBuildingInfo("1001", h)).getBuilding();
        List<Geofence> geofences = fetch(h -> comm().fetchGeofencesFromBuilding(building, h));
        assertEquals(1, geofences.size());
    }

    @Test
    public void fetchRemoteConfig() throws Exception {
        RemoteConfig config = fetch(h -> comm().fetchRemoteConfig(h));
        assertTrue(config.getLocationRequest().useBle());
    }

    @Test
    public void searchPoisByTheirCustomFields() throws Exception {
        List<ZaltarenPOI> pois = new ArrayList<>();
        for (Poi poi : fetch((Handler<Collection<Poi>> h) -> comm().fetchIndoorPOIsFromBuilding("1001", h))) {
            // Each Poi is copied through a Poi.Builder into a ZaltarenPOI, the type the search
            // filters take.
            pois.add(new ZaltarenPOI(new Poi.Builder(poi)));
        }
        // Filtering by the key "opening_hours" alone matches the 2 POIs that have that custom
        // field.
        KeyValueFilter hours = new KeyValueFilter(KeyValueFilter.FilterBy.KEY, "opening_hours");
        assertEquals(2, ZaltarenSearchManager.filterCustomFieldsOfPOIs(pois, Collections.singletonList(hours)).size());
        // With AND, a POI must match both the key filter and the value pattern "08:.*"; only POI
        // "3004" does.
        List<ZaltarenPOI> morning = ZaltarenSearchManager.filterCustomFieldsOfPOIs(pois,
                Arrays.asList(hours, new KeyValueFilter(KeyValueFilter.FilterBy.VALUE, "08:.*")), FilterMode.AND);
        assertEquals(1, morning.size());
        assertEquals("3004", morning.get(0).getIdentifier());
    }

    /** Buildings, their info, geofences, floor maps and the positioning model, ahead of positioning. */
    @Test
    public void prefetchPositioningInfo() throws Exception {
        // The job's result is a status string, compared exactly.
        assertEquals("Info downloaded correctly", fetch((Handler<String> h) -> comm().prefetchPositioningInfo(h)));
    }
}
