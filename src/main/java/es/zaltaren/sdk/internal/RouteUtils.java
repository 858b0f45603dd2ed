/*
 * Turns route data into point lists: it splits a point sequence into per-floor segments and
 * gathers the points visited by a list of route steps.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.RouteSegment;
import es.zaltaren.sdk.model.directions.RouteStep;

import java.util.ArrayList;
import java.util.List;

public class RouteUtils {

    public static List<RouteSegment> splitByFloor(List<Point> points) {
        List<RouteSegment> segments = new ArrayList<>();
        List<Point> buffer = new ArrayList<>();

        for (Point point : points) {
            // A new segment starts whenever the floor changes. Floors A, A, B, A give three
            // segments of 2, 1 and 1 points, and an empty list gives none.
            if (!buffer.isEmpty() && !buffer.get(0).getFloorIdentifier().equals(point.getFloorIdentifier())) {
                segments.add(RouteSegment.create(buffer.get(0).getFloorIdentifier(), buffer));
                buffer = new ArrayList<>();
            }
            buffer.add(point);
        }
        if (!buffer.isEmpty()) {
            segments.add(RouteSegment.create(buffer.get(0).getFloorIdentifier(), buffer));
        }
        return segments;
    }

    /**
     * from comes first when it is not null. Next comes each step's start, taken when lastStep is
     * null or the step's id is greater than lastStep's. The last step's end is always appended.
     * Empty steps return only from, or an empty list.
     */
    public static List<Point> collectPoints(List<RouteStep> steps, RouteStep lastStep, Point from) {
        List<Point> points = new ArrayList<>();
        if (from != null) points.add(from);
        if (steps.isEmpty()) return points;
        for (RouteStep step : steps) {
            if (lastStep == null || step.getId() > lastStep.getId()) {
                points.add(step.getFrom());
            }
        }
        points.add(steps.get(steps.size() - 1).getTo());
        return points;
    }

    public static List<Point> collectAllPoints(List<RouteStep> steps) {
        return collectPoints(steps, null, null);
    }
}
