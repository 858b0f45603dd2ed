package model;

import java.util.Objects;

/**
 * The key of a floor plan: the floor's level as text ("0", "-1", "99").
 */
public class FloorId {
    private final String id;

    public FloorId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloorId && Objects.equals(id, ((FloorId) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
