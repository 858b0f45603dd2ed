package app.navigation;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.meldetro.dizinav.service.IndoorLocationService;

import app.config.AppConfig;
import app.ids.StringIds;
import app.poi.PoiUtils;
import base.BaseApplication;

/**
 * Connectivity, server and language helpers of the navigation library.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return PoiUtils.isNetworkAvailable(context);
    }

    /** The language the server answers in: the one chosen in the settings, Hebrew until one is ("iw" is sent as "he"). */
    public static String getLanguage() {
        Context app = BaseApplication.getInstance();
        String language = PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(StringIds.keyLanguage), "iw");
        return "iw".equals(language) ? "he" : language;
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isServiceRunning(Context context) {
        return IndoorLocationService.isServiceRunning(context);
    }

    /** The location service is stopped when a screen is left while no navigation runs. */
    public static boolean shouldStopService(Context context) {
        return isServiceRunning(context) && !AppConfig.isNavigationActive();
    }

    /** GPS is released fully when no navigation runs, else only paused. */
    public static boolean shouldReleaseGps(Context context) {
        return !AppConfig.isNavigationActive();
    }

    /**
     * The notice shown when the route changes floors: how many floors up or down, to which floor,
     * and whether the way goes on at the other side of the building.
     */
    public static String buildFloorDiffMessage(Context context, double floor, double floorDiff, boolean sameSide,
                                               String targetText, int mode) {
        int floors = (int) Math.abs(Math.round(floorDiff));
        StringBuilder message = new StringBuilder();
        if (floors > 0) {
            message.append("Go ").append(floorDiff > 0 ? "up " : "down ").append(floors)
                    .append(floors == 1 ? " floor" : " floors").append(" to floor ").append(targetText);
        } else {
            message.append("Your destination is on floor ").append(targetText);
        }
        if (!sameSide) {
            message.append(", on the other side of the building");
        }
        return message.append('.').toString();
    }
}
