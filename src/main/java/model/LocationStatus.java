package model;

/** How sure a map position is: CONFIRMED once it is snapped to the route. */
public enum LocationStatus {
    CONFIRMED
}
