package es.zaltaren.sdk.internal;

public class PositioningController implements ScanController {

    public final String tag = PositioningController.class.getSimpleName();

    public ListenerContainer target;
    public Marker callback;

    public PositioningController(ListenerContainer target, Marker callback) {
        this.target = target;
        this.callback = callback;
    }

    /**
     * Registers the container while holding the registry lock, then attaches a listener with no
     * overrides.
     */
    @Override
    public void start() {
        ListenerContainer target = this.target;
        ListenerContainer.Listener listener = new ListenerContainer.Listener() {
        };

        ListenerContainerImpl container = (ListenerContainerImpl) target;
        ListenerRegistry registry = container.registry;
        synchronized (registry) {
            registry.containers.add(container);
        }
        container.listener = listener;
    }

    /**
     * Pending handler messages are dropped first so queued work does not run after stop. The
     * container is then removed under the same lock used by start, and pending marker work is
     * cancelled.
     */
    @Override
    public void stop() {
        ListenerContainerImpl container = (ListenerContainerImpl) this.target;
        container.handler.removeCallbacksAndMessages(null);
        container.secondaryHandler.removeCallbacksAndMessages(null);
        ListenerRegistry registry = container.registry;
        synchronized (registry) {
            registry.containers.remove(container);
        }
        container.listener = null;

        ((MarkerImpl) callback).cancelPending();
    }

}
