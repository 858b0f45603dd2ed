package es.zaltaren.sdk.internal;

/**
 * Listener of the AR session: told when a session cannot be created or its camera opened. The
 * error is dropped unless a listener overrides it.
 */
public interface Marker3 {
    default void error(InternalException2 error) {
    }
}
