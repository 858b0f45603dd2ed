package es.zaltaren.sdk.v1.provider.common;

import es.zaltaren.sdk.internal.LocationConfig;
import es.zaltaren.sdk.internal.LocationMessageMapper;
import es.zaltaren.sdk.internal.MessageSender2;
import es.zaltaren.sdk.internal.NavigationRequest2;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent;

/**
 * Shared state of a positioning server. The control flags are volatile so other threads see
 * changes without locking.
 */
public abstract class ServerBase {

    // mode
    public enum ServerDescriptor {
        PHONE,
        ZALTAREN;
    }

    // configuration
    public NavigationRequest2 config;

    // control
    public volatile boolean running = false;
    public volatile boolean paused = false;
    public volatile boolean active = false;

    public final LocationMessageMapper store;

    // messages sink
    public MessageSender2 sink;

    // last estimated state
    public GroundTruthEvent groundTruthEvent;
    public Location lastLocation;

    public LocationRequest.MotionMode motionMode;
    /**
     * Set when the session starts from the persisted location, which the server sends first.
     */
    public boolean useCachedLocation;
    public Location cachedLocation;


    public ServerBase(NavigationRequest2 model, LocationMessageMapper locationMessageMapper, MessageSender2 sink) {
        this.config = model;
        this.store = locationMessageMapper;
        this.sink = sink;
    }

    public void start() {
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Clears running and paused but leaves active and lastLocation unchanged.
     */
    public void stop() {
        paused = false;
        running = false;
    }

    /**
     * Clears the ground truth event and reloads the configured motion mode.
     */
    public void resetState(int natPort) {
        groundTruthEvent = null;
        motionMode = LocationConfig.motionMode;
    }
}
