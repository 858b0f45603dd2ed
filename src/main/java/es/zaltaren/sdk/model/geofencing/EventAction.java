package es.zaltaren.sdk.model.geofencing;

/**
 * What the user did with an event after seeing it.
 */
public enum EventAction {
    EVENT_CLICKED, EVENT_CONVERTED
}
