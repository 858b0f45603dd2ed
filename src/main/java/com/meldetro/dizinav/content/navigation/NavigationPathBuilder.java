/*
 * Converts a route given in geographic coordinates into a NavigationPath in map coordinates,
 * projecting every point's longitude and latitude through MapProjection.project against the
 * FloorPlanSet. createPath handles GeoNavigationPath, whose points may carry RoutingInstructions.
 * createPathExt handles GeoNavigationPathExt, whose points never carry instructions. Both convert
 * the source, the destination and a per-floor map of path points, and they store the path points
 * in a SparseArray keyed by floor level.
 */
package com.meldetro.dizinav.content.navigation;

import android.graphics.PointF;
import android.util.SparseArray;

import app.config.AppConfig;

import com.meldetro.dizinav.content.MapProjection;

import floorplan.FloorPlanSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NavigationPathBuilder {

    /**
     * Returns null for the whole path when the destination's instructionsType is not a known
     * InstructionCode value. Source and destination are built with isOnPath false, while the path
     * points in convertPointsOfFloors use true.
     */
    public static NavigationPath createPath(FloorPlanSet floorPlanSet, GeoNavigationPath geoPath) {
        // Only the destination's code is checked here; the source is converted whatever its
        // instructionsType holds.
        if(!isInstructionCodeValid(geoPath.destination.instructionsType))
            return null;

        return new NavigationPath(
                toNavigationPoint(
                        floorPlanSet, geoPath.source, false,
                        geoPath.source.level
                ),
                toNavigationPoint(
                        floorPlanSet, geoPath.destination, false,
                        geoPath.destination.level),
                convertPointsOfFloors(
                        floorPlanSet, geoPath.pointsOfFloors),
                geoPath.distance,
                geoPath.floorDelta, geoPath.isSameSide);
    }

    /**
     * No instruction codes are checked on this route, and every point gets null instructions from
     * toNavigationPointExt.
     */
    public static NavigationPath createPathExt(FloorPlanSet floorPlanSet, GeoNavigationPathExt geoPath) {
        return new NavigationPath(
                toNavigationPointExt(
                        floorPlanSet, geoPath.source),
                toNavigationPointExt(
                        floorPlanSet, geoPath.destination),
                convertExtPointsOfFloors(
                        floorPlanSet, geoPath.pointsOfFloors,
                        0),
                geoPath.distance,
                geoPath.floorDelta,
                geoPath.isSameSide
        );
    }

    /**
     * The level argument is used both for the projection and as the stored level. For the source
     * and destination it is the point's own level; for path points it is the floor key from the
     * map. When instructions are enabled in AppConfig, on-path points use the constructor that
     * maps instructionsType to an InstructionCode. Other points pass -1, which leaves
     * instructionsType null so that it is parsed from the text later. Both constructors get the
     * point's level as startFloor and endFloor, so the floor-difference tests in
     * playInstructionsSounds can only match through text keywords.
     */
    private static NavigationPoint toNavigationPoint(FloorPlanSet floorPlanSet, GeoNavigationPoint geoNavigationPoint, boolean isOnPath, int level) {

        RoutingInstructions instructions = AppConfig.getInstance().isInstructionsEnabled() ?
                isOnPath ?
                        (new RoutingInstructions(0, geoNavigationPoint.level, geoNavigationPoint.level, 0, 0, geoNavigationPoint.instructions, geoNavigationPoint.instructionsType, true)) :
                        (new RoutingInstructions(0, geoNavigationPoint.level, geoNavigationPoint.level, 0, 0, geoNavigationPoint.instructions, -1))
                : null;
        return new NavigationPoint(
                geoNavigationPoint.id,
                MapProjection.project(geoNavigationPoint.longitude, geoNavigationPoint.latitude, level, floorPlanSet),
                level,
                instructions,
                geoNavigationPoint.name,
                geoNavigationPoint.name2,
                geoNavigationPoint.skipConnectToNext,
                geoNavigationPoint.nextLevel,
                geoNavigationPoint.distanceCovered,
                geoNavigationPoint.isShowInList,
                geoNavigationPoint.buildingId,
                geoNavigationPoint.oneInstructionAfter,
                geoNavigationPoint.headingFromPrevious);
    }

    /**
     * Returns null when projection fails. createPathExt stores this result unchecked for source
     * and destination, so they may be null.
     */
    private static NavigationPoint toNavigationPointExt(FloorPlanSet floorPlanSet, GeoNavigationPointExt geoNavigationPointExt) {
        PointF point=MapProjection.project(geoNavigationPointExt.longitude, geoNavigationPointExt.latitude, geoNavigationPointExt.level, floorPlanSet);
        if(point==null){
            return null;
        }
        // The shorter constructor leaves oneInstructionAfter null and headingFromPrevious at 0.
        return new NavigationPoint(
                geoNavigationPointExt.id,
                point,
                geoNavigationPointExt.level,
                null,
                geoNavigationPointExt.name,
                geoNavigationPointExt.name2,
                geoNavigationPointExt.skipConnectToNext,
                geoNavigationPointExt.nextLevel,
                geoNavigationPointExt.distanceCovered,
                geoNavigationPointExt.isShowInList,
                geoNavigationPointExt.buildingId
        );
    }

    /**
     * Each floor's entry becomes a new list, and null points or points with an invalid code are
     * dropped. A floor whose points are all dropped still gets an empty list. For example, {1:
     * [null, p with type 2], 2: []} gives {1: [P], 2: []}.
     */
    private static SparseArray<List<NavigationPoint>> convertPointsOfFloors(FloorPlanSet floorPlanSet, Map<Integer, List<GeoNavigationPoint>> src) {

        // The map size is only a capacity hint for the SparseArray.
        SparseArray<List<NavigationPoint>> ret = new SparseArray<>(src.size());

        for (Map.Entry<Integer, List<GeoNavigationPoint>> floorEntry : src.entrySet()) {
            int floorLevel = floorEntry.getKey();
            List<GeoNavigationPoint> geoNavigationPointList = floorEntry.getValue();
            List<NavigationPoint> navigationPointList = new ArrayList<>(geoNavigationPointList.size());
            for (GeoNavigationPoint curPoint : geoNavigationPointList) {
                // The null test must come first, or reading instructionsType from a null point
                // would throw.
                if(curPoint == null || !isInstructionCodeValid(curPoint.instructionsType))
                    continue;

                navigationPointList.add(
                        toNavigationPoint(
                                floorPlanSet,
                                curPoint,
                                true, floorLevel
                        )
                );
            }
            // The floor is stored even when its list is empty.
            ret.put(floorLevel, navigationPointList);
        }
        return ret;
    }

    /**
     * Drops null points and points whose projection returns null, so the lists never contain null
     * entries.
     */
    private static SparseArray<List<NavigationPoint>> convertExtPointsOfFloors(FloorPlanSet floorPlanSet, Map<Integer, List<GeoNavigationPointExt>> src, int endFloorLevel) {

        SparseArray<List<NavigationPoint>> ret = new SparseArray<>(src.size());

        for (Map.Entry<Integer, List<GeoNavigationPointExt>> floorEntry : src.entrySet()) {
            int floorLevel = floorEntry.getKey();
            List<GeoNavigationPointExt> geoNavigationPointList = floorEntry.getValue();
            List<NavigationPoint> navigationPointList = new ArrayList<>(geoNavigationPointList.size());
            for (GeoNavigationPointExt curPoint : geoNavigationPointList) {
                if(curPoint == null)
                    continue;

                NavigationPoint navigationPoint = toNavigationPointExt(
                                floorPlanSet,
                                curPoint
                        );
                if(navigationPoint != null)
                    navigationPointList.add(navigationPoint);
            }
            ret.put(floorLevel, navigationPointList);
        }
        return ret;
    }

    /**
     * The valid values are 0 to 15 (the ordinals of the first sixteen codes) plus 47 and 48. For
     * example, -1 and 16 are rejected and 47 is accepted.
     */
    private static boolean isInstructionCodeValid(int instructionsType) {
        return RoutingInstructions.InstructionCode.isValidValue(instructionsType);
    }

}
