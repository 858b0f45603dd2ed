/*
 * An immutable snapshot of one frame's pose: the constructor fills every public final field once,
 * and readers use the fields directly because there are no getters.
 */
package es.zaltaren.sdk.internal;

/**
 * The device orientation and translation that an ARCore frame gives, with its tracking state.
 */
public class ArUpdate extends DeviceOrientation {
    public enum State {
        TRACKING, PAUSED, STOPPED
    }

    public final State state;
    public final long timestamp;
    public final float elapsedTimeSeconds;
    public final float x;
    public final float y;
    public final float z;
    public final float yaw;
    public final float qw;
    public final float qx;
    public final float qy;
    public final float qz;

    /**
     * The nine trailing floats share one type, so arguments given in the wrong order still
     * compile; callers must follow this exact parameter order.
     */
    public ArUpdate(State state, long timestamp, float elapsedTimeSeconds, float x, float y, float z, float yaw,
                    float qw, float qx, float qy, float qz) {
        this.state = state;
        this.timestamp = timestamp;
        this.elapsedTimeSeconds = elapsedTimeSeconds;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.qw = qw;
        this.qx = qx;
        this.qy = qy;
        this.qz = qz;
    }
}
