package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Building;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FloorMatcher {
    public static final int NOT_FOUND = 0;
    public final BuildingFetcher cache;

    public FloorMatcher(BuildingFetcher cache) {
        this.cache = cache;
    }

    /**
     * Uploads the session logs, named after their building, to the buildings of the account.
     */
    public void sendLogs(ArrayList<FileHolder> files) {
        cache.fetchBuildings(null, new ListResultHandler3(this, files));
    }

    /**
     * Drops leading file names whose building id matches no building of the account, recursing
     * until one matches or the list is empty, and uploads that one. The caller's list is modified
     * in place.
     */
    public void resolveFloor(List<? extends Building> floors, List<FileHolder> floorsByFilename) {
        if (floors.isEmpty() || floorsByFilename.isEmpty()) return;

        FileHolder fileHolder = floorsByFilename.get(0);

        String parts[] = fileHolder.file.getName().split("_");
        String probableFloorId = null;

        // the building id is the fifth part of names starting with '_', otherwise the first one
        if (fileHolder.file.getName().startsWith("_")) {
            // Names starting with '_' must have at least five '_'-separated parts, or this index
            // throws.
            probableFloorId = parts[4];
        } else {
            probableFloorId = parts[0];
        }

        if (probableFloorId == null) return;

        boolean exists = false;

        for (Building floor : floors) {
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
