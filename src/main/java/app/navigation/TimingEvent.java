package app.navigation;

/** Analytics events that carry a duration. */
public enum TimingEvent {
    FIRST_LOC_TIME
}
