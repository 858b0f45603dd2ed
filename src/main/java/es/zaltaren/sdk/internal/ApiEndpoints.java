/*
 * Builds REST endpoint URLs as a tree of Endpoint nodes rooted at BASE_URL. Each node keeps only
 * its own segment and asks its parent for the rest when a URL is requested. Static initializers
 * run in textual order, so BASE_URL and shared nodes such as PROJECTS and PROJECT must be declared
 * before the children built from them. A %s placeholder may sit in any segment. toUrl or buildUrl
 * fills every placeholder in one String.format pass over the whole joined URL.
 */
package es.zaltaren.sdk.internal;

/**
 * A centralized list of API endpoints.
 * Use string formatting to replace placeholders with actual values.
 */
public class ApiEndpoints {

    /**
     * Root of every endpoint below; its path is the scheme-and-host prefix that validate checks.
     */
    public static final Endpoint BASE_URL = new Endpoint ( "https://portal.example" );

    public static final class Endpoint  {
        /**
         * Every descendant reads this again on each toUrl call, so reassigning it on BASE_URL
         * redirects all endpoints at once. A direct assignment skips the slash stripping done by
         * the constructor, and volatile makes the new value visible to other threads.
         */
        public volatile String path;
        /**
         * Null only for a root; set by child.
         */
        public Endpoint parent;

        public Endpoint ( String path ) {
            // Only one slash is removed from each end, so "/api/v1/" becomes "api/v1" while "//x"
            // keeps one leading slash as "/x".
            this.path = stripTrailingSlash( stripLeadingSlash(path) );
        }

        /**
         * The new node's URL is this node's URL, then '/', then the stripped segment.
         */
        public Endpoint child ( String path ) {
            Endpoint e = new Endpoint(path);
            e.parent = this;
            return e;
        }

        /**
         * Ancestors are resolved with no variables, so their placeholders stay raw until this
         * outermost call formats the whole string. For example, FLOORS.toUrl("42") first builds
         * base + "/api/v1/projects/%s/floors" and then returns base +
         * "/api/v1/projects/42/floors". With no or null variables the text is returned
         * unformatted, and fewer variables than placeholders makes String.format throw.
         */
        public String toUrl ( String... variables ) {
            String prefix = parent == null ? path : parent.toUrl() + '/' + path;
            return variables == null || variables.length <= 0 ? prefix : String.format( prefix, (Object[])variables);
        }

        /**
         * Appends a sub-path with exactly one separating slash and one trailing slash trimmed, so
         * ACCESS_TOKENS.buildUrl("abc/") gives base + "/api/v1/auth/access_tokens/abc". The
         * variables fill placeholders across the whole URL, ancestors first.
         */
        public String buildUrl ( String path, String... variables ) {
            // ensures that a given sub-path will start with a slash character: '/'
            final String actualPath = !path.startsWith("/") ? "/" + path : path;
            // ensures that final endpoints do NOT end with slash, to prevent duplicate slash characters, those are
            // separators but we want "decoration" characters.
            final String endpointPath = actualPath.endsWith("/") ? actualPath.substring(0, actualPath.length() - 1) : actualPath;
            // toUrl is called without variables so formatting happens once, on the joined path.
            final String fullPath = toUrl() + endpointPath;
            return variables.length > 0 ? String.format(fullPath, (Object[]) variables) : fullPath;
        }

        /**
         * Throws IllegalStateException unless the URL starts with http:// or https://, as a base URL
         * set through Configuration.setDashboardURL must.
         */
        public void validate () {
            // Checks the full URL of this node, which for any child begins with BASE_URL's path.
            final String url = toUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                throw new IllegalStateException("Invalid endpoint URL: " + url);
            }
        }

        /**
         * Used by the constructor; an empty string passes through unchanged.
         */
        public final String stripLeadingSlash ( String path ) {
            return path.startsWith("/") ? path.substring(1, path.length() ): path;
        }

        public final String stripTrailingSlash ( String path ) {
            return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        }
    }

    static {
        BASE_URL.child("/api/v1/").child("/sign_in");
    }

    /**
     * Built as its own two-node chain under BASE_URL, like the other endpoints not derived from
     * PROJECT.
     */
    public static final Endpoint SIGN_OUT = BASE_URL.child("/api/v1/").child("/sign_out");

    /**
     * Access tokens.
     */
    public static final Endpoint ACCESS_TOKENS = BASE_URL
            .child("/api/v1/").child("/auth/access_tokens");

    /**
     * Access tokens requested with an apiKey.
     */
    public static final Endpoint ACCESS_TOKENS_APIKEY = BASE_URL
            .child("/api/v1/").child("/auth/access_tokens_apikey");

    /**
     * The single %s must be supplied as a variable when the URL is built.
     */
    public static final Endpoint ORGANIZATION_AUTH = BASE_URL
            .child("/api/v1/").child("/auth/organizations/%s");

    public static final Endpoint POI_CATEGORIES = BASE_URL
            .child("/api/v1/").child("/poi_categories/");

    static {
        POI_CATEGORIES.child("/selected/");
        POI_CATEGORIES.child("/normal/");
    }

    /**
     * Access to built projects data.
     */
    public static final Endpoint PROJECTS = BASE_URL
            .child("/api/v1/").child("/projects/");

    /**
     * Access to built projects data.
     */
    public static final Endpoint PROJECT = PROJECTS.child("/%s/");

    /**
     * Project events.
     */
    public static final Endpoint PROJECT_EVENTS = PROJECT.child("/events/");

    /**
     * Project floors.
     */
    public static final Endpoint FLOORS = PROJECT.child("/floors/");

    /**
     * Points of interest within projects.
     */
    public static final Endpoint POINTS_OF_INTEREST = PROJECT.child("/points_of_interest/");

    /**
     * Points of interest located in the exterior of the building.
     */
    public static final Endpoint EXTERIOR_POIS = PROJECT.child("/exterior_pois/");

    static {
        PROJECT.child("/paths/");
    }

    /**
     * Simulation files.
     */
    public static final Endpoint BUILDING_SIM_FILES = BASE_URL.child("/api/v1/").child("/buildings/%s/sim_files");

    /**
     * Realtime metadata
     */
    public static final Endpoint REALTIME_METADATA = BASE_URL.child("/api/v1/").child("/realtime/metadata");

    /**
     * Calibrations
     */
    public static final Endpoint CALIBRATIONS = BASE_URL.child("/api/v1/").child("/calibrations");

    /**
     * Occurrences
     */
    public static final Endpoint EVENT_OCCURRENCES = BASE_URL.child("/api/v1/").child("events/%s/occurrences");

    /**
     * Occurrences clicks
     */
    public static final Endpoint OCCURRENCE_CLICK = BASE_URL.child("/api/v1/").child("occurrences/%s/click");

    /**
     * Occurrences conversions
     */
    public static final Endpoint OCCURRENCE_CONVERSION = BASE_URL.child("/api/v1/").child("occurrences/%s/conversion");

    /**
     * The placeholder sits after '?', so the caller passes the whole query string as the variable.
     */
    public static final Endpoint REALTIME_POSITIONS = BASE_URL.child("/api/v1/").child("realtime/positions?%s");

    public static final Endpoint FLOOR_CALIBRATED_AREA = BASE_URL.child("/api/v1/").child("calibrations/floor/%s/calibratedArea");

    /**
     * The query is fixed in the segment: cell_size is always 2 and only floor_id comes from the
     * variable.
     */
    public static final Endpoint WIFI_SCANS = BASE_URL.child("/api/v1/").child("calibrations/scans/wifi?cell_size=2&floor_id=%s");

    public static final Endpoint BLE_SCANS = BASE_URL.child("/api/v1/").child("calibrations/scans/ble?cell_size=2&floor_id=%s");

    public static final Endpoint RAIL_WIDTH =  BASE_URL.child("/api/v1/").child("calibrations/rail_width/%s");

    public static final Endpoint BUILDING_CALIBRATION =  BASE_URL.child("/api/v1/").child("calibrations/building/%s");

    public static final Endpoint CALIBRATIONS_ROOT = BASE_URL.child("/api/v1/").child("calibrations");

    public static final Endpoint DELETE_CALIBRATIONS = BASE_URL.child("/api/v1/").child("calibrations/delete_calibrations");

    /**
     * Takes two variables, floor id first and then type.
     */
    public static final Endpoint CALIBRATION_SCANS = BASE_URL.child("/api/v1/").child("calibrations/scans?floor_id=%s&type=%s");

    /**
     * Same two variables as CALIBRATION_SCANS, with the state filter repeated four times in the
     * query.
     */
    public static final Endpoint CALIBRATION_USED_SCANS = BASE_URL.child("/api/v1/").child("calibrations/scans?floor_id=%s&type=%s&state=USED&state=TRAIN_USED&state=WAITING&state=TRAINING");

    //Geofencing

    public static final Endpoint GEOFENCES_SEARCH =  BASE_URL.child("/api/v1/").child("geofences/search?building_id=%s&page=1&size=1000000");

    /**
     * Plain segments with no placeholders; toUrl() with no variables returns them as they are.
     */
    public static final Endpoint MODEL =  BASE_URL.child("/api/v1/").child("model");
    public static final Endpoint POIS =  BASE_URL.child("/api/v1/").child("pois");
    public static final Endpoint CONFIGURATIONS =  BASE_URL.child("/api/v1/").child("configurations");
}
