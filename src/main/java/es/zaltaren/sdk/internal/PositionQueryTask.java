/*
 * Reads pending positions for the owner's last session from its database and hands them to
 * uploadPositions. A floorId of 0 queries with findSince, and any other value narrows the query
 * through findBetween. If at most owner.state positions are pending and other ids remain, it
 * re-queries from the first remaining id and uploads with that id instead.
 */
package es.zaltaren.sdk.internal;

import java.util.List;

public class PositionQueryTask implements Runnable {
    public final RealtimeLocationUploader owner;
    public final long floorId;

    public PositionQueryTask(RealtimeLocationUploader owner, long floorId) {
        this.owner = owner;
        this.floorId = floorId;
    }

    @Override
    public void run() {
        // Without a database, inFlight is cleared under the owner's lock and nothing is uploaded.
        if (owner.database == null) {
            synchronized (owner) {
                owner.inFlight = false;
            }
            return;
        }

        List<RealtimeHolder> pending;
        if (floorId == 0) {
            pending = owner.database.findSince(owner.lastSessionId,
                    owner.lastTimestamp);
        } else {
            pending = owner.database.findBetween(owner.lastSessionId,
                    owner.lastTimestamp, floorId);
        }


        List<Long> allFloors = owner.database.getIds();
        // Long.valueOf makes remove drop the matching id rather than the element at that index.
        allFloors.remove(Long.valueOf(owner.lastTimestamp));

        // Too few pending positions: fall back to the first remaining id.
        if (pending.size() <= owner.state && !allFloors.isEmpty()) {
            // For example, with state 2, two pending positions and ids [5, 9] left, the query is
            // rerun from 5 and uploaded with 5.
            pending = owner.database.findSince(owner.lastSessionId, allFloors.get(0));
            owner.uploadPositions(pending, allFloors.get(0));
        } else {
            owner.uploadPositions(pending, owner.lastTimestamp);
        }
    }
}
