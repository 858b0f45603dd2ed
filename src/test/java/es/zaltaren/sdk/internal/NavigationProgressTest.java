package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;

/**
 * Locations along a route (0,0) -> (10,0) -> (10,10) give the distance left, a location far from
 * it leaves the route, and one near its end arrives.
 */
public class NavigationProgressTest {

    private final List<String> events = new ArrayList<>();
    private NavigationProgress progress;

    private static Point point(double x, double y) {
        return new Point("7", "1", Coordinate.EMPTY, new CartesianCoordinate(x, y));
    }

    private static Location at(double x, double y) {
        return new Location.Builder(System.currentTimeMillis(), "TEST", point(x, y), 1f).build();
    }

    @Test
    public void progressDeviationAndArrival() {
        Building building = ((Building.Builder) new Building.Builder().identifier("7"))
                .dimensions(new Dimensions(50, 50)).center(new Coordinate(40.0, -3.0)).build();
        Floor floor = ((Floor.Builder) new Floor.Builder().identifier("1")).level(0).build();
        List<RouteStep> steps = RouteStepsBuilder.buildSteps(Arrays.asList(point(0, 0), point(10, 0), point(10, 10)));
        Route route = new Route.Builder()
                .request(new DirectionsRequest.Builder().from(point(0, 0), null).to(point(10, 10)).build())
                .steps(steps)
                .indications(new IndicationBuilder().buildIndications(steps, Collections.singletonMap("1", 0), null))
                .building(building)
                .buildingFloors(Collections.singletonList(floor))
                .build();

        NavigationManagerImpl manager = new NavigationManagerImpl();
        manager.requestNavigationUpdates(new NavigationRequest.Builder().route(route).build(), new NavigationListener() {
            @Override
            public void onProgress(NavigationProgress p) {
                progress = p;
                events.add("progress");
            }

            @Override
            public void onDestinationReached() {
                events.add("arrived");
            }

            @Override
            public void onUserOutsideRoute() {
                events.add("outside");
            }
        });

        assertTrue(manager.updateWithLocation(at(5, 1)));
        assertEquals(15.0, progress.getDistanceToGoal(), 1e-9);
        assertEquals(5.0, progress.getDistanceToEndStep(), 1e-9);
        assertEquals(1.0, progress.getDistanceToClosestRoutePoint(), 1e-9);
        assertEquals(new CartesianCoordinate(5, 0), progress.getClosestLocationInRoute().getCartesianCoordinate());

        manager.updateWithLocation(at(10, 3));
        assertEquals(7.0, progress.getDistanceToGoal(), 1e-9);
        manager.updateWithLocation(at(-20, 30));
        manager.updateWithLocation(at(10, 8));
        assertEquals(Arrays.asList("progress", "progress", "outside", "arrived"), events);
    }
}
