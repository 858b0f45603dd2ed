/*
 * Re-exports the map screen's view and menu item ids from the app's R class, so other packages use
 * them through this class. Each constant equals the R.id field of the same name, so removing or
 * renaming an id in the resources stops this class from compiling.
 */
package res;

import com.meldetro.dizinav.app.R;

/** View and menu item ids of the map screen. */
public final class Ids {
    /**
     * The constants are in alphabetical order by name: the action_ entries first, then the
     * remaining view ids.
     */
    public static final int action_about = R.id.action_about;
    public static final int action_download_maps = R.id.action_download_maps;
    public static final int action_email_log = R.id.action_email_log;
    public static final int action_floor_down = R.id.action_floor_down;
    public static final int action_floor_up = R.id.action_floor_up;
    public static final int action_recalculate = R.id.action_recalculate;
    public static final int action_restart = R.id.action_restart;
    public static final int action_search = R.id.action_search;
    public static final int action_settings = R.id.action_settings;
    public static final int action_stop = R.id.action_stop;
    public static final int action_use_scrolling = R.id.action_use_scrolling;
    public static final int bluetooth_permission_bar = R.id.bluetooth_permission_bar;
    public static final int fab_view = R.id.fab_view;
    public static final int loading_overlay = R.id.loading_overlay;
    public static final int location_permission_bar = R.id.location_permission_bar;
    public static final int location_services_bar = R.id.location_services_bar;
    /**
     * map_container and map_fragment are separate ids, and MapFragment is found through
     * map_fragment, so a lookup must use the one that matches what it wants.
     */
    public static final int map_container = R.id.map_container;
    public static final int map_fragment = R.id.map_fragment;
    public static final int menu_button = R.id.menu_button;
    public static final int navigation_panel = R.id.navigation_panel;
    public static final int permission_bar = R.id.permission_bar;
    public static final int progress_view = R.id.progress_view;
    public static final int search_button = R.id.search_button;
    public static final int search_progress = R.id.search_progress;
    public static final int venue_description = R.id.venue_description;
    public static final int venue_name = R.id.venue_name;
}
