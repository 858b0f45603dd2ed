package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the point of a route nearest to a position, over the steps on the position's floor.
 */
public class RouteProjector {

    /**
     * The nearest route point, its distance to the position, and the steps (in route order) that
     * reach it.
     */
    public static class Projection {
        public final CartesianCoordinate point;
        public final double distance;
        public final List<RouteStep> segments = new ArrayList<>();

        public Projection(CartesianCoordinate point, double distance) {
            this.point = point;
            this.distance = distance;
        }
    }

    public final List<RouteStep> steps;

    public RouteProjector(List<RouteStep> steps) {
        this.steps = steps;
    }

    /**
     * Null when no step starts on the position's floor. A step that changes floor counts as its
     * start point only.
     */
    public Projection project(Point position) {
        CartesianCoordinate p = position.getCartesianCoordinate();
        Projection best = null;
        for (RouteStep step : steps) {
            if (!step.getFrom().sameFloor(position)) {
                continue;
            }
            CartesianCoordinate v = step.getFrom().getCartesianCoordinate();
            CartesianCoordinate w = step.getTo().getCartesianCoordinate();
            CartesianCoordinate nearest = v;
            double dx = w.getX() - v.getX();
            double dy = w.getY() - v.getY();
            double lengthSquared = dx * dx + dy * dy;
            if (!step.hasFloorChange() && lengthSquared != 0.0) {
                double t = Math.max(0.0, Math.min(1.0, ((p.getX() - v.getX()) * dx + (p.getY() - v.getY()) * dy) / lengthSquared));
                nearest = new CartesianCoordinate(v.getX() + t * dx, v.getY() + t * dy);
            }
            double distance = nearest.distanceTo(p);
            if (best != null && nearest.equals(best.point)) {
                best.segments.add(step);
            } else if (best == null || distance < best.distance) {
                best = new Projection(nearest, distance);
                best.segments.add(step);
            }
        }
        return best;
    }
}
