/*
 * Starts and stops positioning by attaching the target tracker to its shared PositioningState
 * registry. start adds the tracker to the registry's listeners under the registry lock and gives
 * it a fresh StabilityListener. stop clears both of the tracker's Android handlers, removes it
 * from the registry under the same lock, drops the listener and cancels pending work on the
 * movement tracker.
 */
package es.zaltaren.sdk.internal;

public class PositioningController implements ScanController {

    public final String tag = PositioningController.class.getSimpleName();

    public ListenerContainer target;
    public Marker callback;

    public PositioningController(ListenerContainer target, Marker callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void start() {
        ListenerContainer target = this.target;
        ListenerContainer.Listener listener = new StabilityListener();

        // target must actually be a MotionStabilityTracker; any other ListenerContainer throws
        // ClassCastException here.
        MotionStabilityTracker container = (MotionStabilityTracker) target;
        PositioningState registry = container.source;
        synchronized (registry) {
            registry.listeners.add(container);
        }
        container.listener = listener;
    }

    @Override
    public void stop() {
        MotionStabilityTracker container = (MotionStabilityTracker) this.target;
        container.mainHandler.removeCallbacksAndMessages(null);
        container.callbackHandler.removeCallbacksAndMessages(null);
        PositioningState registry = container.source;
        synchronized (registry) {
            registry.listeners.remove(container);
        }
        container.listener = null;

        ((MovementTracker) callback).cancelPending();
    }

    /**
     * The tracker's listener while started: the battery-saver tasks reach this controller through it.
     */
    public class StabilityListener implements ListenerContainer.Listener {
        public final PositioningController outer = PositioningController.this;
    }

}
