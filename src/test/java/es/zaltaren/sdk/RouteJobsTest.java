/*
 * Requests routes between POIs of building 1001 through the directions manager. It then feeds
 * locations to the navigation manager and checks the progress, off-route and arrival callbacks.
 * The @Before step starts the SDK and fetches the building info. The poi() and route() helpers
 * rely on that info, so no test can run without it.
 */
package es.zaltaren.sdk;

import static es.zaltaren.sdk.SdkCaller.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** Directions between two of the building's POIs, and navigation along the route, through the SDK's managers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class RouteJobsTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private BuildingInfo info;

    @Before
    public void start() throws Exception {
        SdkCaller.start();
        // The fetched info is kept for the whole test, so POI lookups need no further requests.
        info = fetch(h -> ZaltarenSdk.communicationManager().fetchBuildingInfo("1001", h));
    }

    private Point poi(String id) {
        // This is a linear search by identifier. A missing id fails with an AssertionError naming
        // it, not with a null.
        for (Poi poi : info.getIndoorPOIs()) {
            if (poi.getIdentifier().equals(id)) {
                return poi.position;
            }
        }
        throw new AssertionError("no POI " + id);
    }

    private static Location at(Point point) {
        // Wraps a point as a location stamped with the current time, which is all navigation needs
        // from it here.
        return new Location.Builder(System.currentTimeMillis(), "test", point, 1f).build();
    }

    private Route route(String from, String to, boolean accessible) throws Exception {
        // Passing null as the second from() argument leaves it unset.
        DirectionsRequest request = new DirectionsRequest.Builder().from(poi(from), null).to(poi(to)).isAccessible(accessible).build();
        return fetch(h -> ZaltarenSdk.directionsManager().requestDirections(request, h));
    }

    @Test
    public void anAccessibleRouteTakesTheElevatorAndAPlainOneTheStairs() throws Exception {
        // Both flags use the same POI pair, so any difference in tags comes from the accessible
        // setting alone.
        for (boolean accessible : new boolean[]{true, false}) {
            Route route = route("3002", "3006", accessible);
            assertEquals("1", route.getLastStep().getTo().getFloorIdentifier());
            List<String> tags = new ArrayList<>();
            route.getSteps().forEach(step -> tags.addAll(step.getTags()));
            // Each flag must bring its own connector and exclude the other.
            assertTrue(tags.toString(), tags.contains(accessible ? "elevator" : "stairs"));
            assertFalse(tags.toString(), tags.contains(accessible ? "stairs" : "elevator"));
        }
    }

    @Test
    public void navigationReportsProgressLeavingTheRouteAndTheArrival() throws Exception {
        Route route = route("3001", "3005", false);
        List<NavigationProgress> progress = new ArrayList<>();
        // One-element arrays let the anonymous listener change flags the test reads afterwards.
        boolean[] arrived = {false};
        boolean[] outside = {false};
        ZaltarenSdk.navigationManager().requestNavigationUpdates(new NavigationRequest.Builder().route(route).build(),
                new NavigationListener() {
                    @Override
                    public void onProgress(NavigationProgress p) {
                        progress.add(p);
                    }

                    @Override
                    public void onDestinationReached() {
                        arrived[0] = true;
                    }

                    @Override
                    public void onUserOutsideRoute() {
                        outside[0] = true;
                    }
                });
        ZaltarenSdk.navigationManager().updateWithLocation(at(route.getSteps().get(0).getFrom()));
        // The progress is already there with no looper run, so updateWithLocation calls the
        // listener before it returns.
        assertEquals(1, progress.size());
        assertNotNull(progress.get(0).getCurrentIndication());
        // From the first step's start the whole route is 75 m.
        assertEquals(75.0, progress.get(0).getDistanceToGoal(), 1e-9);
        // 1 m beside the corridor, halfway between its nodes at x 40 and 60
        ZaltarenSdk.navigationManager().updateWithLocation(at(new Point(info.getBuilding(), "0", new CartesianCoordinate(50, 41))));
        NavigationProgress p = progress.get(1);
        // The goal is 40 m away: 10 m to the node at x 60, plus 30 m beyond it. So (50, 40) lies
        // 35 m into the 75 m route.
        assertEquals(40.0, p.getDistanceToGoal(), 1e-9);
        assertEquals(10.0, p.getDistanceToEndStep(), 1e-9);
        // Only the 1 m sideways offset separates the location from the projected route point (50,
        // 40). At that distance the user still counts as on the route.
        assertEquals(1.0, p.getDistanceToClosestRoutePoint(), 1e-9);
        assertEquals(new CartesianCoordinate(50, 40), p.getClosestLocationInRoute().getCartesianCoordinate());
        assertFalse(outside[0]);
        // at the cafeteria, 25 m off the corridor
        ZaltarenSdk.navigationManager().updateWithLocation(at(poi("3003")));
        // At 25 m off the corridor the user is reported outside the route.
        assertTrue(outside[0]);
        ZaltarenSdk.navigationManager().updateWithLocation(at(route.getTo()));
        // A location at the route's end triggers the arrival callback.
        assertTrue(arrived[0]);
    }
}
