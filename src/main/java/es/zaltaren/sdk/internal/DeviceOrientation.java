package es.zaltaren.sdk.internal;

/**
 * The device's orientation as last published to the positioning listeners.
 */
public class DeviceOrientation {
}
