package es.zaltaren.sdk.v1;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.internal.DefaultDirectionsManager;
import es.zaltaren.sdk.internal.DefaultNode;
import es.zaltaren.sdk.internal.DirectionsCalculator;
import es.zaltaren.sdk.internal.RouteStepsBuilder;
import es.zaltaren.sdk.internal.SensorTriple;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A class compute routes from source to target using a route graph as reference.
 */
@Deprecated
public class ZaltarenRouteCalculator {

    /**
     * A null building leaves coordinateConverter null, and toPoint then needs both, so
     * computeRoute with a route graph needs a building. Without a building, only distanceToGoal
     * and toFloorPoint can be used.
     */
    public Building building;
    public Collection<Floor> floors;
    public SensorTriple routeGraph;
    public CoordinateConverter coordinateConverter;
    public boolean accessible;


    /**
     * Construct an object to be ready to compute routes.
     *
     * @param building   The building containing the points to be calculated the routes and the
     *                   source point.
     * @param floors     list of floors in the building.
     * @param routeGraph route graph used to represent available paths.
     */
    @Deprecated
    public ZaltarenRouteCalculator(Building building,
                                Collection<Floor> floors,
                                SensorTriple routeGraph) {
        this.building = building;
        this.floors = floors;
        this.routeGraph = routeGraph;
        if (building != null) {
            coordinateConverter = new CoordinateConverter(
                    building.getDimensions(),
                    building.getCenter(),
                    building.getRotation());
        }
    }


    /**
     * Empty constructor.
     */
    public ZaltarenRouteCalculator() {

    }


    /**
     * Computes a list of points representing a possible route from source to target.
     *
     * @param source     the source point in the building.
     * @param target     the target point in the building.
     * @param accessible Whether to use only elements marked as 'accessible' in the route
     *                   calculation.
     * @return the list of points in the route from source to target or empty list if the route from
     * source to target does not exist.
     */
    public List<ZaltarenFloorPoint> computeRoute(ZaltarenFloorPoint source,
                                              ZaltarenFloorPoint target,
                                              boolean accessible) {

        // This is stored before the null check, so fitPositionToNearestPath uses the last
        // requested mode even when this call returns nothing.
        this.accessible = accessible;

        if (routeGraph == null) {
            return Collections.emptyList();
        }

        DirectionsRequest request = new DirectionsRequest.Builder()
                .isAccessible(accessible)
                .from(toPoint(source), Angle.EMPTY)
                .to(toPoint(target))
                .build();
        DefaultDirectionsManager directionsManager = (DefaultDirectionsManager) ZaltarenSdk
                .directionsManager();

        // These fields are read once into locals, and only the locals are used below.
        Building building = this.building;
        Collection<Floor> floors = this.floors;
        SensorTriple routeGraph = this.routeGraph;

        directionsManager.validateRequest(request);
        DirectionsRequest calculationRequest = request;
        // The route calculator works under legacy mode, so requests with new options are converted.
        if (!request.getOptions().containsLegacyOptions()
                && request.getAccessibilityMode() != DirectionsRequest.AccessibilityMode.CHOOSE_SHORTEST
                && !request.getOptions().getModifiers().isEmpty()) {
            calculationRequest = request.legacyRequest();
        }

        Route route = null;
        try {
            DirectionsCalculator routeCalculator = DirectionsCalculator.create(
                    building,
                    routeGraph);
            HashMap<String, Object> result = routeCalculator.calculate(calculationRequest);
            @SuppressWarnings("rawtypes")
            final ArrayList points = (ArrayList) result
                    .get("points");
            @SuppressWarnings("rawtypes")
            final List restrictions = (List) result
                    .get("restrictions");
            List<RouteStep> routeSteps = RouteStepsBuilder.buildSteps(points);
            // The Route keeps the caller's request, not the legacy conversion that was actually
            // calculated.
            route = new Route.Builder()
                    .request(request)
                    .steps(routeSteps)
                    .indications(null)
                    .building(building)
                    .buildingFloors(floors)
                    .restrictions(restrictions)
                    .build();
        } catch (DirectionsCalculator.DirectionsException e) {
            // route == null
        }

        // A DirectionsException leaves route null and gives a new mutable empty list. Without a
        // graph, the immutable Collections.emptyList() is returned instead.
        if (route == null || route.getSteps() == null) {
            return new ArrayList<>();
        } else {
            ArrayList<ZaltarenFloorPoint> result = new ArrayList<>();
            // Each step adds only its start point, and the end of the last step is added
            // afterwards, so three steps give four points.
            for (RouteStep step : route.getSteps()) {
                Point p = step.getFrom();
                result.add(toFloorPoint(p));
            }

            Point lastPoint = route.getLastStep().getTo();
            result.add(toFloorPoint(lastPoint));
            return result;
        }
    }


    /**
     * Accepts the floor and coordinates of a point and finds the nearest point to them in the route
     * graph.
     *
     * @param source the point to fit.
     * @return the position of the nearest point in the route graph or null if there's
     * no route graph and/or position.
     */
    public ZaltarenFloorPoint fitPositionToNearestPath(ZaltarenFloorPoint source) {
        if (routeGraph == null) {
            return null;
        }

        Point position = toPoint(source);
        // This is false until computeRoute has run once, so the primary graph is the default.
        if (accessible) {
            return findNearestPoint(position, routeGraph.secondary.nodes);
        } else {
            return findNearestPoint(position, routeGraph.primary.nodes);
        }
    }


    public final ZaltarenFloorPoint findNearestPoint(Point source, Iterable<DefaultNode> points) {
        // Only nodes on the same floor and strictly closer than 500 units count. If none
        // qualifies, the result is null.
        final double maxDistance = 500.;
        double minDistance = maxDistance;
        Point nearestPoint = null;
        for (DefaultNode point : points) {
            if (point.sameFloor(source)) {
                double computedDistance = source.getCartesianCoordinate().distanceTo(
                        point.getCartesianCoordinate());
                // With strict less-than, the first node found wins among nodes at equal distance.
                if (computedDistance < minDistance) {
                    minDistance = computedDistance;
                    nearestPoint = point;
                }
            }
        }
        if (nearestPoint == null) {
            return null;
        } else {
            // Non-numeric floor identifiers are mapped to floor 0.
            int floor = 0;
            try {
                // A numeric identifier such as "-1" gives -1, while "P1" throws and leaves floor
                // 0.
                floor = Integer.valueOf(nearestPoint.getFloorIdentifier());
            } catch (NumberFormatException e) {
            }
            return new ZaltarenFloorPoint(
                    nearestPoint.getCartesianCoordinate().getX(),
                    nearestPoint.getCartesianCoordinate().getY(),
                    floor);
        }
    }


    public final Point toPoint(ZaltarenFloorPoint p) {
        CartesianCoordinate cCoordinate = new CartesianCoordinate(p.getX(), p.getY());
        // The floor number becomes the floor identifier, e.g. floor 2 gives "2". toFloorPoint does
        // the reverse.
        return new Point(
                building.getIdentifier(),
                String.valueOf(p.getFloor()),
                coordinateConverter.toCoordinate(cCoordinate),
                cCoordinate);
    }

    public final ZaltarenFloorPoint toFloorPoint(Point p) {
        // Non-numeric floor identifiers are mapped to floor 0.
        int floor = 0;
        try {
            floor = Integer.valueOf(p.getFloorIdentifier());
        } catch (NumberFormatException e) {
        }
        return new ZaltarenFloorPoint(p.getCartesianCoordinate().getX(), p.getCartesianCoordinate().getY(),
                floor);
    }

    /**
     * This is the sum of Point2f.dist over consecutive points, so three points give two summed
     * segments. A single point gives 0.
     */
    public static float distanceToGoal(List<ZaltarenFloorPoint> coordinates) {

        if (coordinates.isEmpty()) {
            // An empty list means no route, so the distance is as large as possible.
            return Float.MAX_VALUE;
        }

        float distanceToGoal = 0;
        for (int i = 1; i < coordinates.size(); ++i) {
            final ZaltarenFloorPoint c2 = coordinates.get(i);
            final ZaltarenFloorPoint c1 = coordinates.get(i - 1);
            if (c2 == null || c1 == null) {
                // Any null element makes the whole result 0, even after a partial sum.
                return 0;
            }
            float distance = Point2f.dist(c2, c1);
            distanceToGoal += distance;
        }

        return distanceToGoal;
    }

}
