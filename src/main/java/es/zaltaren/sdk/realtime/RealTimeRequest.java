/*
 * Holds what a real-time location poll needs: the building to follow and the milliseconds between
 * polls. Callers fill a Builder, then call build(), which copies the Builder's values at that
 * moment into an immutable request.
 */
package es.zaltaren.sdk.realtime;

import es.zaltaren.sdk.model.cartography.Building;

/**
 * The building whose devices are followed and the milliseconds between polls.
 */
public class RealTimeRequest {

    /** Default milliseconds between polls. */
    public static final int DEFAULT_POLL_TIME = 5000;

    private final Building building;
    private final int pollTime;

    public RealTimeRequest(Builder builder) {
        building = builder.building;
        pollTime = builder.pollTime;
    }

    public final Building getBuilding() {
        return building;
    }

    public final int getPollTime() {
        return pollTime;
    }

    /**
     * The building starts as null and the poll time as DEFAULT_POLL_TIME. Nothing here checks
     * either value, so a zero or negative poll time passes through unchanged.
     */
    public static final class Builder {
        private Building building;
        private int pollTime = DEFAULT_POLL_TIME;

        public Builder building(Building building) {
            this.building = building;
            return this;
        }

        public Builder pollTime(int pollTime) {
            this.pollTime = pollTime;
            return this;
        }

        public RealTimeRequest build() {
            return new RealTimeRequest(this);
        }
    }
}
