/*
 * Route in map coordinates for use during navigation: points per floor in a SparseArray keyed by
 * floor number, plus route totals. Position tracking asks it for the two route points nearest a
 * MapLocation, caching them on that location. It also projects a position onto a segment and
 * measures the distance to the next instruction point; drawing asks it for a per-floor list of
 * DrawingPoints. Every lookup is keyed by loc.floor or a level number, and a floor without points
 * gives null or a fallback distance.
 */
package com.meldetro.dizinav.content.navigation;

import android.graphics.PointF;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.meldetro.dizinav.content.DrawingPoint;
import com.meldetro.dizinav.content.MapLocation;

import java.util.ArrayList;
import java.util.List;

import app.navigation.DebugLog;
import app.navigation.ListUtil;
import app.navigation.PointMath;

@Keep
public class NavigationPath {

    public final NavigationPoint source;
    public final NavigationPoint destination;
    /**
     * Lists are in route order: the last entry's distanceCovered is taken as the floor total, and
     * the last entry is the one drawn with floor-change data.
     */
    public final SparseArray<List<NavigationPoint>> pointsOfFloors;
    public final double totalDistance;
    public final double floorDifference;
    public final boolean isSameSide;

    public NavigationPath(NavigationPoint source,
                          NavigationPoint destination,
                          SparseArray<List<NavigationPoint>> pointsOfFloors,
                          double totalDistance, double floorDifference, boolean isSameSide) {
        this.source = source;
        this.destination = destination;
        this.pointsOfFloors = pointsOfFloors;
        this.totalDistance = totalDistance;
        this.floorDifference = floorDifference;
        this.isSameSide = isSameSide;
    }

    /**
     * Straight-line distance in map units; callers divide by ppm to compare it with
     * distanceCovered values.
     */
    public static float getDistance(MapLocation loc, NavigationPoint p1){
        return PointMath.distance(loc.position, p1.location);
    }

    /**
     * Distance from the location to the line through the two points, computed by
     * PointMath.pointToLineDistance.
     */
    public static float getDistance(MapLocation loc, NavigationPoint p1, NavigationPoint p2) {
        return PointMath.pointToLineDistance(loc.position, p1.location, p2.location);
    }


    /**
     * True only for the six up/down floor-change codes, which get a floor-change image at the end
     * of a floor's path.
     */
    private boolean isChangeFloorImageCanBeDisplayed(RoutingInstructions.InstructionCode instructionCode){
        switch (instructionCode) {
            case ELEVATORS_UP_TO_FLOOR:
            case ELEVATORS_DOWN_TO_FLOOR:
            case STAIRS_DOWN_TO_FLOOR:
            case STAIRS_UP_TO_FLOOR:
            case ESCALATOR_UP_TO_FLOOR:
            case ESCALATOR_DOWN_TO_FLOOR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Linear scan of the location's floor; because the test is <=, a tie goes to the later point,
     * and a floor with no points returns null.
     */
    @Deprecated
    public final NavigationPoint getClosestPoint(MapLocation loc) {
        final List<NavigationPoint> pointList = pointsOfFloors.get(loc.floor);
        float distance = (float) Integer.MAX_VALUE;
        NavigationPoint closest = null;
        if (!ListUtil.isEmpty(pointList)) {
            for (NavigationPoint p : pointList) {
                final float d = getDistance(loc, p);
                if (d <= distance) {
                    distance = d;
                    closest = p;
                }
            }
        }
        return closest;
    }

    /**
     * Returns the distance to the nearest instruction point at or after crossedPoint, or the
     * distance to crossedPoint. A floor without points gives the distance to crossedPoint.
     * crossedPoint must not be null.
     */
    public double getClosestPointWithInstructions(MapLocation loc, NavigationPoint crossedPoint, double ppm, double distanceCrossedPoint,  NavigationPoint closestInst[]){
        final List<NavigationPoint> pointList = pointsOfFloors.get(loc.floor);
        double distance = Integer.MAX_VALUE;
        // The last point's distanceCovered stands for the floor total, or 0 when the floor has no
        // points.
        double totalDistance = ListUtil.isEmpty(pointList) ? 0 : pointList.get(pointList.size()-1).distanceCovered;
        double distanceToCrossedPoint = getDistance(loc, crossedPoint)/ppm;

        if (!ListUtil.isEmpty(pointList)) {
            NavigationPoint closest = null;
            boolean isHit = false;
            // Points before crossedPoint are skipped, so if crossedPoint is not on this floor no
            // point is checked.
            for (NavigationPoint p : pointList) {
                // only points from the crossed point onwards are considered
                if (p == crossedPoint){
                    isHit = true;
                } else if (!isHit){
                    continue;
                }
                double distanceToPoint = distanceToCrossedPoint;
                if (distanceCrossedPoint < 1 ) {
                    distanceToPoint =  getDistance(loc, p)/ppm;
                } else {
                    // Distance measured along the route. Example: with a total of 100,
                    // crossedPoint at 20, a candidate at 50 and the location 3 from crossedPoint,
                    // the result is 100-20-(100-50)+3 = 33.
                    distanceToPoint = totalDistance - crossedPoint.distanceCovered - (totalDistance - p.distanceCovered) + distanceToCrossedPoint;
                }

                // Keeps the smallest distance among instruction points; because of <=, a later
                // point at equal distance replaces an earlier one.
                if (p.instructions != null && p.instructions.instructionCode != RoutingInstructions.InstructionCode.NONE) {
                    if (distanceToPoint <= distance)  {
                        distance = distanceToPoint;
                        closest = p;
                        if (closestInst != null) {
                            closestInst[0] = closest;
                        }
                    }
                }
                // The first instruction point after crossedPoint ends the scan, but only when
                // closestInst is given; without it the loop runs to the end and the method returns
                // distanceToCrossedPoint.
                if (p.instructions != null && (p.instructions.instructionCode != RoutingInstructions.InstructionCode.NONE) && (p != crossedPoint)){
                    if (closestInst != null) {
                        if (distance == Integer.MAX_VALUE){
                            return distanceToCrossedPoint;
                        } else {
                            return distance;
                        }

                    }
                }
            }
        }
        return distanceToCrossedPoint;
    }

    /**
     * Returns the nearest route point on the location's floor together with its nearer neighbour
     * in list order, so the pair forms the segment the location lies on.
     */
    public final NavigationPoint[] getClosestPoints(MapLocation loc) {
        // The pair is stored in loc.navigationPoints, so later calls with the same MapLocation
        // return it without scanning.
        if (loc.navigationPoints != null) {
            DebugLog.debug("NavigationPath", "getClosestPoints returning saved points");
            return loc.navigationPoints;
        }

        final List<NavigationPoint> pointList = pointsOfFloors.get(loc.floor);
        if (ListUtil.isEmpty(pointList))
            return null;

        // A single-point floor returns a one-element array, which is not stored on loc.
        if (pointList.size() == 1)
            return new NavigationPoint[] {pointList.get(0)};

        int smallest = -1;
        float distance = (float) Integer.MAX_VALUE;
        final int len = pointList.size();
        for (int i = 0; i < len; i++) {
            final float d = getDistance(loc, pointList.get(i));
            if (d <= distance) {
                distance = d;
                smallest = i;
            }
        }

        // Only reached if no distance passed the <= test, for example when every distance is NaN.
        if (smallest <= -1)
            return null;

        int second;
        // Example with 5 points: index 0 pairs with 1, index 4 pairs with 3, and index 2 pairs
        // with whichever of 1 or 3 is closer, or with 3 on a tie.
        if (smallest == 0) {
            second = 1;
        } else if (smallest + 1 == len) {
            second = smallest - 1;
        } else {
            if (getDistance(loc, pointList.get(smallest - 1)) < getDistance(loc, pointList.get(smallest + 1))) {
                second = smallest - 1;
            } else {
                second = smallest + 1;
            }
        }

        loc.navigationPoints = new NavigationPoint[]{pointList.get(smallest), pointList.get(second)};
        return loc.navigationPoints;
    }

    /**
     * Returns null when the level has no points.
     */
    public List<DrawingPoint> getNavigationPathLayer(int levelNumber){
        final List<NavigationPoint> pointsList = pointsOfFloors.get(levelNumber);
        if (!ListUtil.isEmpty(pointsList)) {
            final List<DrawingPoint> pathLayer = new ArrayList<>(pointsList.size());
            int lastPoint = pointsList.size() - 1;
            for (int i = 0; i < pointsList.size(); i++) {
                final NavigationPoint point = pointsList.get(i);
                // Only the last point gets level, nextLevel and the floor-change flag; earlier
                // points get 0, 0 and false.
                if (i == lastPoint) {
                    pathLayer.add(new DrawingPoint(point.location, point.skipConnectToNext, point.distanceCovered, point.level, point.nextLevel, point.instructions != null && isChangeFloorImageCanBeDisplayed(point.instructions.instructionCode)));
                } else {
                    pathLayer.add(new DrawingPoint(point.location, point.skipConnectToNext, point.distanceCovered, 0, 0, false));
                }
            }
            return pathLayer;
        }
        return null;
    }

    /**
     * Projects tempProj onto the segment from acrossRavine to ravineAcross; T is the fraction
     * along it. Example: for segment (0,0)-(10,0) and point (4,3), T = 40/100 = 0.4 and the result
     * is (4,0); point (12,1) gives T = 1.2 and null.
     */
    public PointF getProjOnLine(NavigationPoint acrossRavine, NavigationPoint ravineAcross, PointF tempProj) {
        if (acrossRavine == null | ravineAcross == null) {
            return null;
        }
        float Y = ravineAcross.location.y - acrossRavine.location.y;
        float X = ravineAcross.location.x - acrossRavine.location.x;
        float T = ((tempProj.x - acrossRavine.location.x) * X + (tempProj.y - acrossRavine.location.y) * Y) / (Y * Y + X * X);
        // A point whose projection falls beyond either end of the segment returns null.
        if (T < 0 || T > 1) {
            return null;
        } else {
            return new PointF(acrossRavine.location.x + T * X, acrossRavine.location.y + T * Y);
        }
    }


    @Override
    public String toString() {
        return "NavigationPath{" +
                "source=" + source +
                ", destination=" + destination +
                ", pointsOfFloors=" + pointsOfFloors +
                ", totalDistance=" + totalDistance +
                ", floorDifference=" + floorDifference +
                ", isSameSide=" + isSameSide +
                '}';
    }
}
