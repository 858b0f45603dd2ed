package mapping;

import floorplan.FloorPlanSet;

/** Finds the floor above or below a floor of a building (the floor itself when there is none). */
public interface FloorMapper {
    int resolveFloorAbove(FloorPlanSet buildingInfo, int floorIndex);

    int resolveFloorBelow(FloorPlanSet buildingInfo, int floorIndex);
}
