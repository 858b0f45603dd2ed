// Stand-in for ARCore's (com.google.ar:core) TrackingState, which the registry does not serve.
package com.google.ar.core;

public enum TrackingState {
    TRACKING, PAUSED, STOPPED
}
