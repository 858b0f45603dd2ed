package indoor;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import floorplan.FloorPlan;
import floorplan.FloorPlanSet;

/**
 * The floor plans of a building as the positioning SDK describes it: every floor's image is the
 * building's rectangle at the floor's scale, centred on the building's centre and turned by its
 * rotation.
 */
public class ZaltarenFloorPlanSet extends FloorPlanSet {

    public ZaltarenFloorPlanSet(BuildingInfo buildingInfo) {
        super(plans(buildingInfo));
    }

    private static List<FloorPlan> plans(BuildingInfo buildingInfo) {
        Building building = buildingInfo.getBuilding();
        List<FloorPlan> plans = new ArrayList<>();
        for (Floor floor : buildingInfo.getFloors()) {
            double scale = floor.getScale();
            plans.add(new FloorPlan(floor.getLevel(), floor.getIdentifier(), building.getCenter().getLatitude(),
                    building.getCenter().getLongitude(), building.getRotation().degrees(), scale,
                    building.getDimensions().getWidth() * scale / 2, building.getDimensions().getHeight() * scale / 2));
        }
        return plans;
    }

    /** The plan of the floor with the SDK's identifier, or null. */
    public FloorPlan getFloorPlanByIdentifier(String identifier) {
        for (FloorPlan plan : getFloorPlans()) {
            if (plan.getIdentifier().equals(identifier)) {
                return plan;
            }
        }
        return null;
    }
}
