package app.navigation;

/** Names of the navigation library's analytics events. */
public enum AnalyticsEvent {
    NAV_API_REQUEST,
    CLICK_SETTINGS
}
