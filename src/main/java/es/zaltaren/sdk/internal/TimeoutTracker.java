/*
 * Tracks whether too long has passed since the last recorded timestamp; restart resets the list to
 * hold only the current time.
 */
package es.zaltaren.sdk.internal;

import java.util.List;

public class TimeoutTracker<Measure> {

    public List<Long> timestamps;
    public Long thresholdMillis;

    public TimeoutTracker(List<Long> timestamps, Long thresholdMillis) {
        this.timestamps = timestamps;
        this.thresholdMillis = thresholdMillis;
    }

    public boolean isExpired() {
        if (timestamps.isEmpty()) return false;

        Long timestampAtLastPositionMillis = timestamps.get(timestamps.size() - 1);
        Long timeSinceLastXMillis = System.currentTimeMillis() - timestampAtLastPositionMillis;
        // Strictly greater: with threshold 5000 and a last timestamp of 1000, the tracker expires
        // at 6001, not 6000. An empty list never expires.
        return timeSinceLastXMillis > thresholdMillis;
    }

    public void restart() {
        timestamps.clear();
        timestamps.add(System.currentTimeMillis());
    }

}
