package util;

/** Names of analytics event parameters. */
public enum EventParam {
    CATEGORY
}
