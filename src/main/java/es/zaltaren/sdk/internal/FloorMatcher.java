package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Floor;

import java.util.Iterator;
import java.util.List;

public class FloorMatcher {
    public static final int NOT_FOUND = 0;
    public final BuildingFetcher cache;

    public FloorMatcher(BuildingFetcher cache) {
        this.cache = cache;
    }

    /**
     * Drops leading file names whose floor id matches no floor, recursing until one matches or the
     * list is empty. The caller's list is modified in place.
     */
    public void resolveFloor(List<Floor> floors, List<FileHolder> floorsByFilename) {
        if (floors.isEmpty() || floorsByFilename.isEmpty()) return;

        FileHolder fileHolder = floorsByFilename.get(0);

        String parts[] = fileHolder.file.getName().split("_");
        String probableFloorId = null;

        // the floor id is the fifth part of names starting with '_', otherwise the first one
        if (fileHolder.file.getName().startsWith("_")) {
            // Names starting with '_' must have at least five '_'-separated parts, or this index
            // throws.
            probableFloorId = parts[4];
        } else {
            probableFloorId = parts[0];
        }

        if (probableFloorId == null) return;

        boolean exists = false;

        for (Floor floor : floors) {
            if (floor.getIdentifier().equals(probableFloorId)) {
                exists = true;
                break;
            }
        }

        if (exists == false) {
            floorsByFilename.remove(0);
            resolveFloor(floors, floorsByFilename);
            return;
        }

        cache.loadFloorFile(probableFloorId, fileHolder.file, new FloorFileCallback(this, fileHolder, floorsByFilename, floors));
    }
}
