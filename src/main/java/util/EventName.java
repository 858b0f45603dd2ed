package util;

/** Names of the app's analytics events. */
public enum EventName {
    NAVIGATE_REMOTE
}
