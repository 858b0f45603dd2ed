package model;

/** How the user moves along a route. */
public enum TravelMode {
    WALKING
}
