package navigation;

/** Groups of analytics events. */
public enum EventNames {
    TIMING_EVENTS
}
