package es.zaltaren.sdk.internal;

/**
 * Abstract base for PositioningState listeners.
 */
public abstract class SensorListenerBase implements PositioningState.PositioningListener {
}
