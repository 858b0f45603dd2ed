package app.ui.callbacks;

/**
 * Marker for the callbacks of this package; DefaultCallback is its plain implementation.
 */
public interface Callback {
}
