package es.zaltaren.sdk.internal;

/**
 * The device's location setting, as DeviceStates reads it from the enabled providers.
 */
public enum LocationMode {
    UNDEFINED, HIGH_ACCURACY, BATTERY_SAVING, GPS_ONLY, OFF
}
