package utils;

import android.os.SystemClock;

/**
 * A stopwatch that can be paused, with an optional duration after which it has elapsed.
 */
public class CountdownTimer {
    private final long durationMs;
    private long accumulatedMs;
    private long startedAt = -1;

    public CountdownTimer() {
        this(0);
    }

    public CountdownTimer(long durationMs) {
        this.durationMs = durationMs;
    }

    public void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (startedAt >= 0) {
            accumulatedMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    /** Counts again from zero, running: MapFragment resets the navigation ticker when a waiting route starts. */
    public void reset() {
        accumulatedMs = 0;
        startedAt = SystemClock.elapsedRealtime();
    }

    /** Milliseconds counted while running. */
    public long getTime() {
        return accumulatedMs + (startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : 0);
    }

    public boolean hasElapsed() {
        return getTime() >= durationMs;
    }
}
