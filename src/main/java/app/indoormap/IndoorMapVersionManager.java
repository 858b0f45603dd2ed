/*
 * Tracks which indoor map images need downloading and starts those downloads for an IndoorMapView.
 * fetchVersions asks ApiClient for per-level versions and parses them into versionsByLevel.
 * markMapsForDownload then flags each level's north and south image in the static pendingDownloads
 * map. needsMapDownload checks loadingMaps, bundled assets, local files and those flags.
 * prepareMap and downloadMap pass missing images to MapDownloader and fetch the opposite
 * orientation along with them. Saved versions are kept in the private "mapPrefs"
 * SharedPreferences, keyed by file name.
 */
package app.indoormap;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.config.AppConfig;

import com.meldetro.dizinav.content.CompassDirection;
import com.meldetro.dizinav.widget.IndoorMapView;
import com.meldetro.dizinav.widget.MapVersionStore;
import com.meldetro.dizinav.widget.RotationMode;
import com.meldetro.souraski.R;

import app.network.LoadListener;
import app.network.ApiClient;

import app.navigation.DebugLog;
import app.navigation.FileLookup;
import app.navigation.MessageToast;
import app.navigation.NetworkUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndoorMapVersionManager implements MapVersionStore {

    private static final String TAG = "e";

    /**
     * Static, so flags set through one instance are seen by needsMapDownload and by every other
     * instance; a true value marks a file name as needing download.
     */
    private static final Map<String, Boolean> pendingDownloads = new HashMap<>();
    /**
     * Static and protected, so subclasses and this package share it; a true value makes
     * needsMapDownload skip that file.
     */
    protected static final Map<String, Boolean> loadingMaps = new HashMap<>();
    /**
     * Level-to-version map filled by parseMapVersions; getVersionsByLevel returns this same
     * instance.
     */
    private final HashMap<Integer, Integer> versionsByLevel = new HashMap<>();

    /**
     * Checks which maps require downloading and updates the tracking map.
     */
    private void markMapsForDownload(Map<Integer, Integer> updateTimes, Context context) {
        List<String> availableLevels = AppConfig.getInstance().getBundledLevels();

        // This method only sets flags to true and never clears one, so a file flagged by an
        // earlier call stays flagged here.
        for (HashMap.Entry<Integer, Integer> entry : updateTimes.entrySet()) {
            Integer level = entry.getKey();
            Integer version = entry.getValue();

            // Check north map
            String northMapName = buildMapFileName(level, "north");
            // A bundled level is flagged only when its image is missing from the asset root; its
            // saved version is not compared.
            if (availableLevels.contains(level.toString())) {
                try {
                    List<String> assets = Arrays.asList(context.getResources().getAssets().list(""));
                    if (!assets.contains(northMapName)) {
                        pendingDownloads.put(northMapName, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // A downloaded level is flagged when the file is missing or its saved version
                // differs from the server's. A file that was never saved reads as version 1, so
                // with server version 1 and the file present, nothing is flagged.
                if (!FileLookup.exists(context, northMapName) || getSavedVersion(northMapName, context) != version) {
                    pendingDownloads.put(northMapName, true);
                }
            }

            // Check south map
            String southMapName = buildMapFileName(level, "south");
            if (availableLevels.contains(level.toString())) {
                try {
                    List<String> assets = Arrays.asList(context.getResources().getAssets().list(""));
                    if (!assets.contains(southMapName)) {
                        pendingDownloads.put(southMapName, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (!FileLookup.exists(context, southMapName) || getSavedVersion(southMapName, context) != version) {
                    pendingDownloads.put(southMapName, true);
                }
            }
        }
    }

    /**
     * Gets the saved version for a map from SharedPreferences.
     */
    private int getSavedVersion(String mapName, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mapPrefs", Context.MODE_PRIVATE);
        // A name never passed to saveMapVersion reads as version 1.
        return prefs.getInt(mapName, 1);
    }

    /**
     * Builds the map file name from level and orientation.
     */
    private String buildMapFileName(Integer level, String orientation) {
        // Locale.US keeps the digits ASCII whatever the device locale; level 3 with "north" gives
        // "map_3_north.jpg", the name that needsMapDownload later splits on underscores.
        return String.format(Locale.US, "map_%d_%s.jpg", level, orientation);
    }

    /**
     * Parses JSON string containing map update times.
     */
    private Map<Integer, Integer> parseMapVersions(String json, Context context) {
        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // getString throws JSONException when either key is missing; the outer catch then
                // ends parsing, and entries read before it are kept.
                String levelStr = obj.getString("level");
                String updateTimeStr = obj.getString("version");

                // The first entry with an empty or literal "null" level or version stops the loop,
                // so every later entry is ignored too, not only this one.
                if (levelStr.equals("null") || TextUtils.isEmpty(levelStr) ||
                        updateTimeStr.equals("null") || TextUtils.isEmpty(updateTimeStr)) {
                    break; // stop on null values
                }

                try {
                    int level = Integer.parseInt(levelStr);
                    int updateTime = Integer.parseInt(updateTimeStr);
                    versionsByLevel.put(level, updateTime);
                } catch (NumberFormatException e) {
                    DebugLog.error(TAG, e.getMessage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the shared field, not a new map; entries are added without clearing it first, so
        // levels from earlier responses remain.
        return versionsByLevel;
    }

    /**
     * Checks if map needs to be downloaded.
     */
    protected static boolean needsMapDownload(String mapName) {
        try {
            // Skip if already loading
            if (loadingMaps.containsKey(mapName) && loadingMaps.get(mapName) != null) {
                if (Boolean.TRUE.equals(loadingMaps.get(mapName))) {
                    DebugLog.debugFormat(TAG, "Dismiss downloading of map %s due to it's loading in background", mapName);
                    return false;
                }
            }

            // The level is the text between the first and last underscore, so "map_12_south.jpg"
            // gives "12". A name with no underscore makes substring throw, and the catch below
            // turns that into false.
            int b1 = mapName.indexOf('_');
            int b2 = mapName.lastIndexOf('_');
            String level = mapName.substring(b1 + 1, b2);

            List<String> configLevels = AppConfig.getInstance().getBundledLevels();
            if (configLevels.contains(level)) {
                List<String> assets = Arrays.asList(IndoorMapView.getInstance().getContext().getResources().getAssets().list(""));
                boolean notInAssets = !assets.contains(mapName);

                // A bundled level needs a download when its image is neither in the assets nor on
                // disk, or when markMapsForDownload has flagged it.
                return (notInAssets && !FileLookup.exists(IndoorMapView.getInstance().getContext(), mapName)) ||
                        (pendingDownloads.containsKey(mapName) &&
                                pendingDownloads.get(mapName) != null &&
                                Boolean.TRUE.equals(pendingDownloads.get(mapName)));
            } else {
                boolean notDownloaded = !FileLookup.exists(IndoorMapView.getInstance().getContext(), mapName);
                return notDownloaded ||
                        (pendingDownloads.containsKey(mapName) &&
                                pendingDownloads.get(mapName) != null &&
                                Boolean.TRUE.equals(pendingDownloads.get(mapName)));
            }
        } catch (Exception e) {
            // Any exception in the checks above reports that no download is needed.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void fetchVersions(Context context) {
        // Parsing runs in the map step, so the success handler receives a level-to-version map;
        // request failures go to handleVersionError.
        ApiClient.fetchUpdateTimes(AppConfig.getInstance().getVenueId())
                .map(string -> loadVersionsFromJson(context, string))
                .subscribe((theMap) -> applyMapVersions(context, theMap),
                        (e) -> handleVersionError(context, e),
                        IndoorMapVersionManager::onLoadComplete);
    }

    @Override
    public boolean prepareMap(String source, RotationMode previousState) {
        // Returns true when the image can be shown now; otherwise it starts a download and returns
        // false so the caller waits.
        if (needsMapDownload(source)) {
            CompassDirection previousOrientation = IndoorMapView.getInstance().currentOrientation;

            // In DIRECTION_AUTOCHANGE mode, the current orientation is copied into
            // imageOrientation before the download begins.
            if (previousState == RotationMode.DIRECTION_AUTOCHANGE) {
                IndoorMapView.getInstance().imageOrientation = previousOrientation;
            }

            System.currentTimeMillis();
            downloadMap(source, IndoorMapView.getInstance().getContext(), IndoorMapView.getInstance(), previousState);
            return false;
        } else {
            return true;
        }
    }

    protected enum MapLoadType {
        OPPOSITE_MAP,
        REQUESTED
    }

    @Override
    public void downloadMap(String source, Context context, LoadListener callback, RotationMode rotationMode) {
        // The requested image is downloaded with the caller's listener, without checking
        // needsMapDownload again.
        MapDownloader.download(source, context, callback, MapLoadType.REQUESTED, rotationMode);

        // Also handle opposite map
        String oppositeMap;
        // The opposite image is named by swapping the word, so "map_4_north.jpg" becomes
        // "map_4_south.jpg". It is fetched without a listener, and only if it also needs
        // downloading.
        if (source.contains("north")) {
            oppositeMap = source.replace("north", "south");
        } else {
            oppositeMap = source.replace("south", "north");
        }

        if (needsMapDownload(oppositeMap)) {
            MapDownloader.download(oppositeMap, context, null, MapLoadType.OPPOSITE_MAP, rotationMode);
        }
    }

    // ============ Helper Methods for Lambda Expressions ============

    /**
     * Loads and stores update times from JSON.
     */
    private Map<Integer, Integer> loadVersionsFromJson(Context context, String json) {
        return parseMapVersions(json, context);
    }

    /**
     * Applies map versions to mark maps for download.
     */
    private void applyMapVersions(Context context, Map<Integer, Integer> updateTimes) {
        markMapsForDownload(updateTimes, context);
    }

    /**
     * Handles error when parsing map versions.
     */
    private static void handleVersionError(Context context, Throwable e) {
        e.printStackTrace();
        try {
            // The no-connection toast appears only while offline; any failure from the check or
            // the toast is logged rather than thrown.
            if (!NetworkUtils.isConnected(context)) {
                MessageToast.show(context, context.getResources().getString(R.string.no_connection));
            }
        } catch (Exception ex) {
            DebugLog.error(TAG, ex.getMessage());
        }
        DebugLog.error(TAG, "Error while parsing map versions");
    }

    /**
     * Completion callback for loading map versions.
     */
    private static void onLoadComplete() {
        // Nothing to do on completion
    }

    protected static void saveMapVersion(String mapName, int version, Context context) {
        // Writes to the same "mapPrefs" file that getSavedVersion reads; apply updates the
        // in-memory value at once and writes to disk asynchronously.
        SharedPreferences prefs = context.getSharedPreferences("mapPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(mapName, version);
        editor.apply();
    }

    @Override
    public Map<String, Boolean> getPendingDownloads() {
        // Returns the live static map, so changes a caller makes affect needsMapDownload.
        return pendingDownloads;
    }

    @Override
    public Map<Integer, Integer> getVersionsByLevel() {
        return versionsByLevel;
    }
}
