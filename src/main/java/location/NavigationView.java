package location;

import model.FloorId;

/** The floor-plan key under the name MapProjection gives it. */
public class NavigationView extends FloorId {
    public NavigationView(String id) {
        super(id);
    }
}
