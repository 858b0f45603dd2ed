/*
 * Lists the four states STOPPED, INITIALIZING, STARTED and NO_OUTDOOR_LOCATION.
 */
package es.zaltaren.sdk.internal;

public enum OutdoorLocationState {
    STOPPED, INITIALIZING, STARTED, NO_OUTDOOR_LOCATION
}
