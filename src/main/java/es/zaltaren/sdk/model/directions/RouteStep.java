package es.zaltaren.sdk.model.directions;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Point;

/**
 * One edge of a route, from a point to the next, with the distances from it to the goal and to the
 * next floor change, and the tags of the graph edge it follows.
 */
public class RouteStep {

    private final Point from;
    private final Point to;
    private final int id;
    private final Double distance;
    private final Double distanceToGoal;
    private final Double distanceToFloorChange;
    private List<String> tags = new ArrayList<>();

    public RouteStep(Builder builder) {
        from = builder.from;
        to = builder.to != null ? builder.to : builder.from;
        id = builder.id;
        distance = builder.distance;
        distanceToGoal = builder.distanceToEnd;
        distanceToFloorChange = builder.distanceToFloorChange != null ? builder.distanceToFloorChange : Double.POSITIVE_INFINITY;
    }

    public final Point getFrom() {
        return from;
    }

    public final Point getTo() {
        return to;
    }

    /** Position of the step in its route, from 1. */
    public final int getId() {
        return id;
    }

    /** Length of the step in metres. */
    public final Double getDistance() {
        return distance;
    }

    /** Metres from the start of this step to the end of the route. */
    public final Double getDistanceToGoal() {
        return distanceToGoal;
    }

    /** Metres from the start of this step to the next floor change, infinite if there is none. */
    public final Double getDistanceToFloorChange() {
        return distanceToFloorChange;
    }

    /**
     * Whether the step joins two different floors.
     */
    public final boolean hasFloorChange() {
        return from != null && to != null && !from.getFloorIdentifier().isEmpty() && !to.getFloorIdentifier().isEmpty()
                && !from.getFloorIdentifier().equals(to.getFloorIdentifier());
    }

    /**
     * Key of the graph edge this step follows: the lookup keys of its two ends.
     */
    public final String lookupKey() {
        return String.format("%s%s", from.lookupKey(), to.lookupKey());
    }

    public final List<String> getTags() {
        return tags;
    }

    public final void setTags(List<String> tags) {
        this.tags = tags != null ? tags : new ArrayList<String>();
    }

    @Override
    public String toString() {
        return "RouteStep{id=" + id + ", from=" + from + ", to=" + to + ", distance=" + distance
                + ", distanceToGoal=" + distanceToGoal + ", distanceToFloorChange=" + distanceToFloorChange
                + ", tags=" + tags + '}';
    }

    /**
     * Without an end, the step ends where it starts (the zero-length step at the goal).
     */
    public static final class Builder {
        private Point from;
        private Point to;
        private int id;
        private boolean isLast;
        private Double distance = 0.0;
        private Double distanceToEnd = 0.0;
        private Double distanceToFloorChange;

        public Builder from(Point from) {
            this.from = from;
            return this;
        }

        public Builder to(Point to) {
            this.to = to;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder isLast(boolean isLast) {
            this.isLast = isLast;
            return this;
        }

        public Builder distance(double distance) {
            this.distance = distance;
            return this;
        }

        public Builder distanceToEnd(double distanceToEnd) {
            this.distanceToEnd = distanceToEnd;
            return this;
        }

        public Builder distanceToFloorChange(Double distanceToFloorChange) {
            this.distanceToFloorChange = distanceToFloorChange;
            return this;
        }

        public RouteStep build() {
            return new RouteStep(this);
        }
    }
}
