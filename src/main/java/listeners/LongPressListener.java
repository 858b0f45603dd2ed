package listeners;

/** The map's long-press handler. */
public interface LongPressListener {
    boolean isNavigationInProgress();
}
