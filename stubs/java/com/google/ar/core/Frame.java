// Stand-in for ARCore's (com.google.ar:core) Frame, which the registry does not serve.
package com.google.ar.core;

/** One update of a Session: when it was sensed, the tracking state and the device pose. */
public class Frame {
    private final long timestamp;
    private final Camera camera;
    private final Pose androidSensorPose;

    Frame(long timestamp, TrackingState trackingState, Pose androidSensorPose) {
        this.timestamp = timestamp;
        this.camera = new Camera(trackingState);
        this.androidSensorPose = androidSensorPose;
    }

    /** Nanoseconds, on the clock of the platform's sensor events. */
    public long getTimestamp() {
        return timestamp;
    }

    public Camera getCamera() {
        return camera;
    }

    public Pose getAndroidSensorPose() {
        return androidSensorPose;
    }
}
