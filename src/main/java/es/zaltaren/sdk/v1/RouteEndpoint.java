package es.zaltaren.sdk.v1;

/**
 * Endpoint of a route: its source, its target or both.
 */
public enum RouteEndpoint {
    /**
     * Declaration order fixes the ordinals: SOURCE is 0, TARGET 1, BOTH 2.
     */
    SOURCE,
    TARGET,
    BOTH
}
