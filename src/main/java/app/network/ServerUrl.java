package app.network;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The server setting: when the default SharedPreferences key "server_url" is set, it replaces the
 * scheme and host of every address the code names; unset, the addresses stay as written.
 */
public final class ServerUrl {

    public static final String KEY = "server_url";

    private ServerUrl() {
    }

    /** The setting's scheme and host (with port), without a trailing slash; null when unset. */
    public static String get(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        return url == null || url.trim().isEmpty() ? null : url.trim().substring(0, hostEnd(url.trim()));
    }

    /** The address with its scheme and host replaced by the setting's; unchanged when unset. */
    public static String apply(Context context, String url) {
        String server = get(context);
        return server == null || url == null || !url.contains("://") ? url : server + url.substring(hostEnd(url));
    }

    private static int hostEnd(String url) {
        int start = url.indexOf("://") + 3;
        for (int i = start; i < url.length(); i++) {
            if ("/?#".indexOf(url.charAt(i)) >= 0) {
                return i;
            }
        }
        return url.length();
    }
}
