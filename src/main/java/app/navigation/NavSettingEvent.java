package app.navigation;

/** Analytics events of the navigation-type setting. */
public enum NavSettingEvent {
    CHANGED_SETTING_ALWAYS_ASK_NAV_TYPE,
    CHANGED_SETTING_ALWAYS_HANDICAP_NAV,
    CHANGED_SETTING_ALWAYS_REGULAR_NAV
}
