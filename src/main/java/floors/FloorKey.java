package floors;

import model.FloorId;

/** The floor-plan key under the name IndoorLocationService gives it. */
public class FloorKey extends FloorId {
    public FloorKey(String id) {
        super(id);
    }
}
