package es.zaltaren.sdk.model.location.groundtruth;

import es.zaltaren.sdk.model.cartography.Point;

/**
 * The user's true position at a moment, marked by hand to check or train positioning.
 */
public class GroundTruthEvent {

    private final Point position;
    private final long timestamp;

    public GroundTruthEvent(Point position, long timestamp) {
        this.position = position;
        this.timestamp = timestamp;
    }

    public final Point getPosition() {
        return position;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
