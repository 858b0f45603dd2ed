package floorplan;

import java.util.ArrayList;
import java.util.List;

import model.FloorId;

/**
 * The floor plans of one building, keyed by level.
 */
public class FloorPlanSet {
    private final List<FloorPlan> plans;

    public FloorPlanSet(List<FloorPlan> plans) {
        this.plans = new ArrayList<>(plans);
    }

    public FloorPlan getFloorPlan(FloorId floor) {
        for (FloorPlan plan : plans) {
            if (plan.getFloor().equals(floor)) {
                return plan;
            }
        }
        return null;
    }

    /** The ground floor (level 0) where the building has one, else its lowest floor. */
    public FloorId getDefaultFloorId() {
        FloorPlan lowest = null;
        for (FloorPlan plan : plans) {
            if (plan.getIndex() == 0) {
                return plan.getFloor();
            }
            if (lowest == null || plan.getIndex() < lowest.getIndex()) {
                lowest = plan;
            }
        }
        return lowest == null ? null : lowest.getFloor();
    }

    public Iterable<FloorPlan> getPlans() {
        return plans;
    }

    public List<FloorPlan> getFloorPlans() {
        return plans;
    }
}
