/*
 * Floor-stability checks fed with successive locations: a StabilityCheck receives each Location
 * through update and reports through isStable. AlwaysStableCheck, also shared as alwaysStable,
 * reports stable unconditionally and ignores updates. FloorStabilityCheck becomes stable at once
 * on either of two given floors, or after another floor has stayed unchanged for more than
 * thresholdMillis.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Location;

public class FloorStability {

    public interface StabilityCheck {
        boolean isStable();
        void update(Location location);
    }

    public static class AlwaysStableCheck implements StabilityCheck {
        @Override public boolean isStable() {
            return true;
        }

        @Override public void update(Location location) {
        }
    }

    public static class FloorStabilityCheck implements StabilityCheck {
        public final String primaryFloor;
        public final String secondaryFloor;
        public final int thresholdMillis;

        public String lastFloor;
        public boolean stable;
        public long stableSince;

        public FloorStabilityCheck(String primaryFloor, String secondaryFloor,
                            int thresholdMillis) {
            this.primaryFloor = primaryFloor;
            this.secondaryFloor = secondaryFloor;
            this.thresholdMillis = thresholdMillis;
            lastFloor = primaryFloor;
        }

        @Override public boolean isStable() {
            return stable;
        }

        /**
         * Once stable, and more than thresholdMillis past stableSince, later updates return early
         * and the state is frozen. stableSince is not set on the primary/secondary path, so that
         * early return compares against its previous value, which starts at 0. Any other floor
         * restarts the timer when it changes. With a threshold of 3000: floor X at t=1000 sets
         * stableSince to 1000 and stays unstable; X again at t=4500 gives 3500 > 3000, so it
         * becomes stable. getFloorIdentifier must not return null, because equals is called on it.
         */
        @Override public void update(Location location) {
            long timestamp = location.getTime();
            if (stable && timestamp - stableSince > thresholdMillis)
                return;
            String floor = location.getFloorIdentifier();
            boolean isPrimary = floor.equals(primaryFloor);
            boolean isSecondary = floor.equals(secondaryFloor);
            if (isPrimary || isSecondary) {
                stable = true;
            } else {
                if (stableSince == 0 || !floor.equals(lastFloor))
                    stableSince = timestamp;
                stable = timestamp - stableSince > thresholdMillis;
            }
            lastFloor = floor;
        }
    }

    public static final StabilityCheck alwaysStable = new AlwaysStableCheck();
}
