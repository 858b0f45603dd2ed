/*
 * Re-exports the map screen's string resource ids from the app's R class so that other packages
 * refer to them here. Each constant equals the R.string field of the same name, so a missing
 * resource makes this class fail to compile.
 */
package res;

import com.meldetro.dizinav.app.R;

/** Texts of the map screen. */
public final class Strings {
    /**
     * These values are resource ids, not texts: the words come from a Context or Resources lookup,
     * which picks them for the device's language.
     */
    public static final int bluetooth_permission_message = R.string.bluetooth_permission_message;
    public static final int bluetooth_permission_title = R.string.bluetooth_permission_title;
    public static final int cancel = R.string.cancel;
    public static final int error_connectivity = R.string.error_connectivity;
    public static final int error_location_service = R.string.error_location_service;
    public static final int error_location_unavailable = R.string.error_location_unavailable;
    public static final int exit_message = R.string.exit_message;
    public static final int exit_title = R.string.exit_title;
    public static final int instruction_arrived = R.string.instruction_arrived;
    public static final int instruction_recalculate = R.string.instruction_recalculate;
    public static final int location_permission_message = R.string.location_permission_message;
    public static final int location_permission_title = R.string.location_permission_title;
    /**
     * The constants stay in alphabetical order, so the short button-like entries yes, no and
     * cancel are spread through the list rather than grouped.
     */
    public static final int no = R.string.no;
    public static final int open_settings = R.string.open_settings;
    public static final int recalculating_route = R.string.recalculating_route;
    public static final int sharedpref_rating_last_presented = R.string.sharedpref_rating_last_presented;
    public static final int sound_off = R.string.sound_off;
    public static final int sound_on = R.string.sound_on;
    public static final int stop_navigation_message = R.string.stop_navigation_message;
    public static final int stop_navigation_title = R.string.stop_navigation_title;
    public static final int yes = R.string.yes;
}
