package navigation;

/** Analytics events of geofence notifications. */
public enum GeofenceEvent {
    GEOFENCE_NOTIFICATION_CLICKED
}
