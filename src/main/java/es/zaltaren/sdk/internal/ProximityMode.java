/*
 * Enumerates the two proximity modes, NORMAL and POWER_PROXIMITY.
 */
package es.zaltaren.sdk.internal;

public enum ProximityMode {
    NORMAL,

    POWER_PROXIMITY
}
