/*
 * Gathers a route's request, steps, indications, building, floors and restrictions from a Builder.
 * Null lists of steps, indications or restrictions are replaced with empty lists, so callers can
 * iterate over them without null checks. Step lookups count ids from 1, and the end point falls
 * back to the request's destination. indicationForNextStep scans the indications in list order to
 * find the one after a given step. A FloorCoordinates helper is built once in the constructor, and
 * only when both the building and its floors are given.
 */
package es.zaltaren.sdk.model.directions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.internal.FloorCoordinates;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Point;

/**
 * A computed route: its steps, its turn-by-turn indications, the request it answers and the
 * modifiers it could not honour.
 */
public class Route {

    private final DirectionsRequest request;
    private final List<RouteStep> steps;
    private final List<Indication> indications;
    private final Building building;
    private final Collection<Floor> buildingFloors;
    private final List<Restriction> restrictions;
    private final FloorCoordinates routeInfo;

    public Route(Builder builder) {
        request = builder.request;
        steps = builder.steps != null ? builder.steps : Collections.<RouteStep>emptyList();
        indications = builder.indications != null ? builder.indications : Collections.<Indication>emptyList();
        building = builder.building;
        buildingFloors = builder.buildingFloors;
        restrictions = builder.restrictions != null ? builder.restrictions : Collections.<Restriction>emptyList();
        // Stays null unless both the building and the floors were supplied.
        routeInfo = building != null && buildingFloors != null ? new FloorCoordinates(buildingFloors, building) : null;
    }

    public final List<RouteStep> getSteps() {
        return steps;
    }

    /**
     * The step with the given id; step ids count from 1.
     */
    public final RouteStep getStep(int stepId) {
        // Id 1 maps to index 0, so an id of 0, or one above the step count, throws
        // IndexOutOfBoundsException.
        return steps.get(stepId - 1);
    }

    public final RouteStep getLastStep() {
        return steps.isEmpty() ? null : steps.get(steps.size() - 1);
    }

    /**
     * The end of the route: the end of its last step, or the requested destination.
     */
    public final Point getTo() {
        RouteStep last = getLastStep();
        // The request's destination is used when there are no steps or the last step has no end
        // point.
        return last != null && last.getTo() != null ? last.getTo() : request.getTo();
    }

    public final List<Indication> getIndications() {
        return indications;
    }

    /**
     * The first indication after the given step, or {@link Indication#END} when none is left.
     */
    public final Indication indicationForNextStep(int stepId) {
        // Takes the first match in list order. With origins 0, 3 and 7 and a stepId of 3, the
        // indication at 3 is skipped because it is not greater, and the one at 7 is returned.
        for (Indication indication : indications) {
            if (indication.getStepIdxOrigin() > stepId) {
                return indication;
            }
        }
        return Indication.END;
    }

    /**
     * Levels of the building's floors and its coordinate converter; null without building or floors.
     */
    public final FloorCoordinates getRouteInfo() {
        return routeInfo;
    }

    @Override
    public String toString() {
        return "Route{request=" + request + ", steps=" + steps + ", indications=" + indications
                + ", restrictions=" + restrictions + '}';
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final class Builder {
        private DirectionsRequest request;
        private List<RouteStep> steps;
        private List<Indication> indications;
        private Building building;
        private Collection<Floor> buildingFloors;
        private List<Restriction> restrictions;

        public Builder request(DirectionsRequest request) {
            this.request = request;
            return this;
        }

        public Builder steps(List steps) {
            // Copies the raw list into a new ArrayList, so later changes to the caller's list
            // don't reach the route; indications and restrictions are kept by reference instead.
            this.steps = steps != null ? new ArrayList<RouteStep>(steps) : null;
            return this;
        }

        public Builder indications(List<Indication> indications) {
            this.indications = indications;
            return this;
        }

        public Builder building(Building building) {
            this.building = building;
            return this;
        }

        public Builder buildingFloors(Collection<Floor> buildingFloors) {
            this.buildingFloors = buildingFloors;
            return this;
        }

        public Builder restrictions(List restrictions) {
            this.restrictions = restrictions;
            return this;
        }

        public Route build() {
            return new Route(this);
        }
    }
}
