package es.zaltaren.sdk.internal;

/**
 * Declares no methods and only nests the Listener marker interface.
 */
public interface ListenerContainer {

    interface Listener {
    }
}
