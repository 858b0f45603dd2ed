// Stand-in for ARCore's (com.google.ar:core) Camera, which the registry does not serve.
package com.google.ar.core;

/** The tracking state a frame was taken in. */
public class Camera {
    private final TrackingState trackingState;

    Camera(TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }
}
