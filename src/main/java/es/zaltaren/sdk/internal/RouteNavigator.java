/*
 * Turns each location update into navigation progress along a precomputed route. When a floor
 * change is in progress and the floor is not yet stable, it only re-sends the last progress with
 * the new orientation. Otherwise it projects the user onto the route, reports leaving the route or
 * reaching the goal, or picks an indication. That pick may jump ahead past a very short first
 * indication, toward an upcoming floor change, or to the step the user is nearly at. Indications
 * are refreshed at most once per configured interval, and a floor-stability check is armed after a
 * floor-change indication. The fields progress, lastIndicationTime and floorChangeState carry
 * state between calls.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;

import java.util.List;
import java.util.Map;

public class RouteNavigator extends BaseNavigator {

    public IndicationBuilder indicationCalculator = new IndicationBuilder();
    /**
     * alwaysStable means no floor change is being tracked; a FloorStabilityCheck replaces it after
     * a CHANGE_FLOOR indication is emitted.
     */
    public FloorStability.StabilityCheck floorChangeState = FloorStability.alwaysStable;
    /**
     * Starting at 0 means the first time comparison treats the indication interval as already
     * elapsed.
     */
    public long lastIndicationTime = 0;

    public RouteNavigator(NavigationRequest request) {
        super(request);
        // A null progress marks that nothing has been emitted yet; it forces fresh indications and
        // suppresses the unstable-floor update.
        progress = null;
    }

    @Override
    public void navigate(
            NavigationSession session,
            final Location location,
            final NavigationListener listener
    ) {
        // The check must see every fix before isStable is asked, or a pending floor change could
        // never settle.
        floorChangeState.update(location);
        if (!floorChangeState.isStable()) {
            // While the floor is unstable, the user stays pinned to the last route point and takes
            // only the new bearing, pitch and roll; with no previous progress, the fix is dropped
            // silently.
            if (progress != null) {
                Location rLocation = progress.getClosestLocationInRoute();
                rLocation = new Location.Builder(rLocation)
                        .cartesianBearing(
                                location.getBearing(),
                                location.getCartesianBearing(),
                                location.getBearingQuality()
                        )
                        .pitch(location.getPitch())
                        .roll(location.getRoll())
                        .build();
                progress = new NavigationProgress.Builder(progress)
                        .closestLocationInRoute(rLocation)
                        .build();
                listener.onProgress(new NavigationProgress.Builder(progress).build());
            }
            return;
        }

        // Project the user onto the route; too far away means outside the route
        RouteMatcher matcher = router;
        RouteProjector.Projection projection = matcher.projector.project(location.getPosition());
        RouteMatcher.RouteMatch match;
        // The negated comparison keeps a projection whose distance equals maxDistance, so it still
        // counts as on the route.
        if (projection != null && !(projection.distance > matcher.maxDistance)) {
            projection.segments.size();
            match = new RouteMatcher.RouteMatch(matcher.converter, projection);
        } else {
            match = null;
        }
        if (match == null) {
            listener.onUserOutsideRoute();
        } else {
            RouteStep step = match.step;
            double distanceToEndStep = match.distanceToEndStep;
            double distanceToGoal = match.distanceToGoal;
            CartesianCoordinate closestPoint = match.projection.point;

            Point routeDestination = request.getRoute().getTo();
            boolean isInDestinationFloorIdentifier = location.getFloorIdentifier().equals(routeDestination.getFloorIdentifier());
            boolean closeToUserGoal = distanceToGoal < request.getDistanceToGoalThreshold();
            // Arrival needs both conditions: for example, 2 m from the goal but on another floor
            // keeps navigating.
            boolean destinationReached = isInDestinationFloorIdentifier && closeToUserGoal;

            if (destinationReached) {
                listener.onDestinationReached();
                return;
            }

            Indication currentIndication = request.getRoute().indicationForNextStep(step.getId());
            Indication firstIndication = indicationForStep(step, location, currentIndication, distanceToEndStep);

            // A first indication without a level change that is closer than the ignore threshold
            // is replaced by the one for the following step. For example, with a 3 m threshold an
            // indication at 2 m is skipped; on the last step it is kept.
            if (!(firstIndication.getDistanceToNextLevel() != 0) && firstIndication.getDistance() < request.getDistanceToIgnoreFirstIndication()) {
                List<RouteStep> routeSteps = request.getRoute().getSteps();
                int index = routeSteps.indexOf(step) + 1;
                if (index < routeSteps.size()) {
                    RouteStep nextStep = routeSteps.get(index);
                    currentIndication = request.getRoute().indicationForNextStep(nextStep.getId());
                    distanceToEndStep = closestPoint.distanceTo(nextStep.getTo().getCartesianCoordinate());
                    firstIndication = indicationForStep(nextStep, location, currentIndication, distanceToEndStep);
                }
            }

            RouteStep nextIndicationStep = request.getRoute().getStep(firstIndication.getStepIdxDestination());

            // This is the straight-line distance from the step's start, not the distance walked
            // along the route.
            double distanceTraveledInsideStep = location.getPosition().getCartesianCoordinate().distanceTo(step.getFrom().getCartesianCoordinate());
            // For example, a floor change 20 m into the step with 17 m already covered leaves 3 m;
            // below a 5 m threshold, this triggers the floor-change look-ahead.
            double distanceToEndFloorChangeIndication = step.getDistanceToFloorChange() - distanceTraveledInsideStep;
            if (distanceToEndFloorChangeIndication < request.getDistanceToChangeFloorThreshold()) {
                List<RouteStep> routeSteps = request.getRoute().getSteps();
                int index = routeSteps.indexOf(step) + 1;
                if (index < routeSteps.size() - 1) {
                    // The upper bound excludes the route's final step. Each later step whose two
                    // ends carry different non-empty floor ids overwrites the indication, and the
                    // loop stops at the first of those whose indication is not CHANGE_FLOOR.
                    List<RouteStep> routeStepSubList = routeSteps.subList(index, routeSteps.size() - 1);
                    for (RouteStep routeStep : routeStepSubList) {
                        boolean containIdentifier = !routeStep.getFrom().getFloorIdentifier().isEmpty() && !routeStep.getTo().getFloorIdentifier().isEmpty() && !routeStep.getFrom().getFloorIdentifier().equals(routeStep.getTo().getFloorIdentifier());
                        if (containIdentifier) {
                            int i = routeSteps.indexOf(routeStep);
                            RouteStep floorChangeStep = routeSteps.get(i);
                            currentIndication = request.getRoute().indicationForNextStep(floorChangeStep.getId());
                            distanceToEndStep = closestPoint.distanceTo(floorChangeStep.getTo().getCartesianCoordinate());
                            firstIndication = indicationForStep(floorChangeStep, location, currentIndication, distanceToEndStep);
                            if (!currentIndication.getIndicationType().equals(Indication.Action.CHANGE_FLOOR)) {
                                break;
                            }
                        }
                    }
                }
            } else {
                // This is the alternative look-ahead: when the user is near the end of the step
                // the indication points to and the current step has no floor change, the
                // indication advances to that step.
                boolean closeToNextStep = nextIndicationStep.getTo().getCartesianCoordinate().distanceTo(location.getCartesianCoordinate()) < request.getDistanceToChangeIndicationThreshold();
                if (closeToNextStep && !step.hasFloorChange()) {
                    List<RouteStep> routeSteps = request.getRoute().getSteps();
                    int index = firstIndication.getStepIdxDestination();
                    if (index <= routeSteps.size() - 1) {
                        RouteStep destinationStep = routeSteps.get(index);
                        currentIndication = request.getRoute().indicationForNextStep(destinationStep.getId());
                        distanceToEndStep = closestPoint.distanceTo(destinationStep.getTo().getCartesianCoordinate());
                        firstIndication = indicationForStep(destinationStep, location, currentIndication, distanceToEndStep);
                    }
                }
            }
            // The snapped location keeps every field of the fix except its position, which becomes
            // the projected route point.
            Location modifiedLocation = new Location.Builder(location)
                    .position(new Point(location.getBuildingIdentifier(), location.getFloorIdentifier(), match.converter.toCoordinate(match.projection.point), match.projection.point))
                    .build();

            List<Point> points = RouteUtils.collectPoints(request.getRoute().getSteps(), step, modifiedLocation.getPosition());
            final NavigationProgress.Builder navigationProgressBuilder = new NavigationProgress
                    .Builder()
                    .points(points)
                    .routeStep(step)
                    .closestLocationInRoute(modifiedLocation)
                    .distanceToClosestRoutePoint(match.projection.distance)
                    .distanceToGoal(distanceToGoal)
                    .distanceToEndStep(distanceToEndStep);

            // For the first timeToFirstIndication after the session starts, both indications read
            // CALCULATING, and lastIndicationTime is not touched.
            if (System.currentTimeMillis() < (session.startTimeMillis + request.getTimeToFirstIndication())) {
                navigationProgressBuilder
                        .indication(
                                Indication.CALCULATING
                        )
                        .nextIndication(Indication.CALCULATING);
            } else if (progress == null || System.currentTimeMillis() > lastIndicationTime + request.getIndicationsInterval()) {
                // Rounding is applied only for a positive step and changes the indication objects
                // themselves.
                if (request.getRoundIndicationsStep() > 0) {
                    firstIndication.setDistance(
                            NumberUtils.roundUpToMultiple(
                                    firstIndication.getDistance(),
                                    request.getRoundIndicationsStep()
                            )
                    );
                    currentIndication.setDistance(
                            NumberUtils.roundUpToMultiple(
                                    currentIndication.getDistance(),
                                    request.getRoundIndicationsStep()
                            )
                    );
                }
                navigationProgressBuilder
                        .indication(firstIndication)
                        .nextIndication(currentIndication);
                lastIndicationTime = System.currentTimeMillis();
            } else {
                navigationProgressBuilder
                        .indication(progress.getCurrentIndication())
                        .nextIndication(progress.getNextIndication());
            }

            progress = navigationProgressBuilder.build();
            listener.onProgress(new NavigationProgress.Builder(progress).build());
            // This reads back the indication actually emitted, which may be a repeated or
            // CALCULATING one rather than the one just computed.
            currentIndication = progress.getCurrentIndication();

            // A check is armed only from the alwaysStable state. An armed check that is found
            // stable on a later call falls to the else branch and is dropped again.
            if (floorChangeState == FloorStability.alwaysStable &&
                    currentIndication.getIndicationType() == Indication.Action.CHANGE_FLOOR
            ) {
                Integer floorLevel = currentIndication.getNextLevel();
                if (floorLevel != null) {
                    FloorCoordinates coordinates = request.getRoute().getRouteInfo();
                    int level = floorLevel;
                    String destinationFloorIdentifier = null;
                    // This is a reverse lookup from level number to floor id. The first match in
                    // the map's iteration order wins, and no match leaves the check unarmed.
                    for (Map.Entry<String, Integer> entry : coordinates.floorLevels.entrySet()) {
                        if (entry.getValue().intValue() == level) {
                            destinationFloorIdentifier = entry.getKey();
                            break;
                        }
                    }
                    if (destinationFloorIdentifier != null) {
                        String currentFloorIdentifier = location.getFloorIdentifier();
                        int timeout = request.getTimeToIgnoreLocationInWrongFloorDuringFloorChange();
                        floorChangeState = new FloorStability.FloorStabilityCheck(currentFloorIdentifier, destinationFloorIdentifier, timeout);
                    }
                }
            } else {
                floorChangeState = FloorStability.alwaysStable;
            }
        }
    }



    /**
     * Builds indications for the route steps from this step up to the given indication's origin
     * step and returns the first one. Its distance is set to the remaining distance in the current
     * step plus the lengths of the further steps it covers. The step id minus one is used as the
     * list index.
     */
    public Indication indicationForStep(RouteStep step, Location user, Indication indication, double distanceToEndStep) {
        int firstStep = step.getId() - 1;
        int lastStep = indication.getStepIdxOrigin();
        // END has no meaningful origin step, so the range runs to the route's last step.
        if (indication == Indication.END) {
            lastStep = request.getRoute().getLastStep().getId();
        }
        // A start index past the end index yields EMPTY instead of an invalid subList call.
        if (firstStep > lastStep) {
            return Indication.EMPTY;
        }
        List<RouteStep> subStep = request.getRoute().getSteps().subList(firstStep, lastStep);
        FloorCoordinates coordinates = request.getRoute().getRouteInfo();
        Map<String, Integer> floors = coordinates.floorLevels;

        // Without floor levels no indication can be built, so EMPTY is returned.
        if (floors == null) {
            return Indication.EMPTY;
        }

        List<Indication> indications = indicationCalculator.buildIndications(subStep, floors, user.getCartesianBearing());

        for (Indication ignored : indications) {
        }

        if (indications.size() >= 1) {
            if (indications.get(0).getStepIdxOrigin() != indications.get(0).getStepIdxDestination()) {
                // For example, origin 2 and destination 4 cover 3 steps, so the distances of
                // subStep entries 1 and 2 are added to the remaining distance of entry 0.
                int stepsUntilNextIndication = indications.get(0).getStepIdxDestination() + 1 - indications.get(0).getStepIdxOrigin();
                if (stepsUntilNextIndication > 0) {
                    for (int i = 1; i < stepsUntilNextIndication; i++) {
                        distanceToEndStep += subStep.get(i).getDistance();
                    }
                }
            }
            indications.get(0).setDistance(distanceToEndStep);
            return indications.get(0);
        } else {
            return Indication.EMPTY;
        }
    }

}
