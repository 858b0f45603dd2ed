package navigation;

/** Kinds of analytics event sources. */
public enum GeofenceType {
    GEOFENCE
}
