/*
 * Downloads the map file for a map id in two stages. First it builds a lookup URL from the level
 * and orientation parsed out of the id and asks ApiClient for the real file URL. Then an AsyncTask
 * streams that file into internal or external app storage. On success the task hands the file to
 * FileLookup, saves the level's version and notifies the listener after a delay; on failure,
 * requested loads broadcast a floor refresh and show an error dialog.
 * IndoorMapVersionManager.loadingMaps is set to true once the file URL is known and is cleared
 * when the task finishes, and a static flag keeps a second error dialog from stacking on the
 * first.
 */
package app.indoormap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import app.config.AppConfig;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.meldetro.dizinav.widget.IndoorMapView;
import com.meldetro.dizinav.widget.RotationMode;
import com.meldetro.souraski.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import app.network.LoadListener;
import app.network.ApiClient;
import app.navigation.DebugLog;
import app.navigation.FileLookup;
import app.navigation.MessageToast;
import app.navigation.NetworkUtils;

public class MapDownloader {
    public static final String TAG = "j";

    /**
     * Set to true by showErrorDialog and back to false only by the dialog's OK button. Callers
     * check it before showing a dialog, so failures while a dialog is open add no new dialog.
     */
    private static boolean errorDialogShown;

    /**
     * NO means success. getErrorMessage gives INVALID_DATA and STORAGE the same message.
     */
    private enum DownloadError {NO, SERVER, STORAGE, NET, INVALID_DATA}

    /**
     * buildMapUrl reads the characters at index 4 and 5 of the id, so an id shorter than six
     * characters throws before any request is made.
     */
    protected static void download(final String id, final Context context, final LoadListener listener,
                                   final IndoorMapVersionManager.MapLoadType source,
                                   final RotationMode rotationMode) {
        String url = buildMapUrl(id);

        fetchMapUrl(url.trim(), id, context, listener, source, rotationMode);
    }

    private static void fetchMapUrl(String url, final String id, final Context context, final LoadListener listener, final IndoorMapVersionManager.MapLoadType source, final RotationMode rotationMode) {
        // The success callback passes the returned file URL to startDownload, and the completion
        // callback does nothing. On error, and only while no dialog is open, a NET dialog appears
        // only when the device is offline, but the package-restricted refreshFloor broadcast is
        // sent either way.
        ApiClient.fetchUrl(url)
                .subscribe(
                        fileUrl -> {
                            startDownload(fileUrl, id, context, listener, source, rotationMode);
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            DebugLog.error(TAG, "Error on starting map downloading!");
                            if (!errorDialogShown) {
                                if (!NetworkUtils.isConnected(context)) {
                                    showErrorDialog(DownloadError.NET, context);
                                    DebugLog.error(TAG, "No internet connection!");
                                }

                                Intent intent = new Intent("com.meldetro.dizinav.app.android.action.refreshFloor");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            }
                        },
                        () -> {
                        }
                );
    }

    private static void startDownload(String fileUrl, final String id, final Context context, final LoadListener listener, IndoorMapVersionManager.MapLoadType source, RotationMode rotationMode) {
        // Removes every double quote, so a URL that arrives wrapped in quotes, as a JSON string
        // would be, is passed on bare.
        fileUrl = fileUrl.contains("\"") ? fileUrl.replace("\"", "") : fileUrl;

        // The id is marked as loading before the task starts. onPostExecute removes it on success
        // and handleFailure removes it on failure.
        IndoorMapVersionManager.loadingMaps.put(id, true);

        DebugLog.debugFormat(TAG, "Started downloading of map %s", id);

        new DownloadTask(fileUrl, id, context, listener, source, rotationMode).execute();
    }

    private static class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Held weakly so that a running task does not keep the Context alive.
         */
        private final WeakReference<Context> contextRef;
        private final String mapId;
        private final LoadListener listener;
        private final IndoorMapVersionManager.MapLoadType source;
        private final RotationMode rotationMode;
        private final String url;
        /**
         * Written in doInBackground and read later on the main thread. handleFailure may change
         * STORAGE to NET.
         */
        private DownloadError result;

        DownloadTask(String url, String id, Context context, LoadListener listener, IndoorMapVersionManager.MapLoadType source, RotationMode rotationMode) {
            this.url = url;
            this.mapId = id;
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
            this.source = source;
            this.rotationMode = rotationMode;
        }

        /**
         * Logs only when delete returns true. A SecurityException is logged and swallowed, so
         * callers still go on to set their error code.
         */
        private void deleteFile(File file) {
            try {
                if (FileLookup.exists(file)) {
                    if (file.delete()) {
                        DebugLog.debug(TAG, "File " + file.getAbsolutePath() + " deleted " + !FileLookup.exists(file));
                    }
                }
            } catch (SecurityException ex) {
                DebugLog.error(TAG, ex.getMessage());
            }
        }

        /**
         * Each stage maps to one error. A failed connect gives NET, a non-200 response or a failed
         * status read gives SERVER, a read or write failure gives STORAGE, and a length mismatch
         * gives INVALID_DATA. NO is returned only if every stage passes.
         */
        private DownloadError downloadFile(String fileUrl, String filename, WeakReference<Context> contextRef, LoadListener listener) {
            Context context = contextRef.get();
            URL url;
            HttpURLConnection connection;
            InputStream input = null;
            FileOutputStream output = null;
            File file = null;
            DownloadError result = DownloadError.NO;

            // create url connection
            try {
                DebugLog.warnFormat(TAG, "url %s", fileUrl);
                url = new URL(fileUrl);
                // The connection is wrapped by Firebase Performance Monitoring so that the request
                // is measured.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
                return DownloadError.NET;
            }

            try {
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    DebugLog.errorFormat(TAG, "Response code for url %s is %s", fileUrl, responseCode);
                    connection.disconnect();
                    return DownloadError.SERVER;
                }
            } catch (IOException e) {
                e.printStackTrace();
                connection.disconnect();
                return DownloadError.SERVER;
            }

            // download file
            try {
                int fileLength = connection.getContentLength();
                // The body is read from a second stream that FirebasePerfUrlConnection opens on
                // url. The first connection supplies only the status and the content length.
                input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);
                // The file is named after the map id and goes to internal or external app files,
                // as FileLookup decides.
                if (!FileLookup.useExternalStorage()) {
                    file = new File(context.getFilesDir(), filename);
                } else {
                    file = new File(context.getExternalFilesDir(null), filename);
                }
                output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                long total = 0L;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (listener != null && fileLength > 0) {
                        listener.onProgress((int) (100 * total / fileLength));
                    }
                    output.write(data, 0, count);
                }

                output.flush();

                // When the length is unknown (-1) the check is skipped. Otherwise a stored size
                // that differs from the header deletes the file and marks the data as invalid.
                if (fileLength >= 0 && file.length() != fileLength) {
                    DebugLog.debugFormat(TAG, "Downloaded file %s is corrupted", filename);
                    DebugLog.debugFormat(TAG, "Length of the file received from server: %s", fileLength);
                    DebugLog.debugFormat(TAG, "Length of the stored file: %s", file.length());
                    deleteFile(file);
                    result = DownloadError.INVALID_DATA;
                }
            } catch (Exception e) {
                DebugLog.error(TAG, e.getMessage());
                deleteFile(file);
                result = DownloadError.STORAGE;
            } finally {
                // If output.close fails, the result becomes STORAGE and the file is deleted, which
                // overrides NO or INVALID_DATA. A failure to close input is only logged.
                try {
                    connection.disconnect();
                    if (output != null)
                        output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    deleteFile(file);
                    result = DownloadError.STORAGE;
                }

                try {
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        /**
         * Runs one second after onPostExecute. For a REQUESTED load it also makes the map view's
         * progress non-cancelable.
         */
        private void notifySuccess() {
            if (listener != null) {
                listener.onDataReady(mapId, rotationMode);
            }

            if (IndoorMapVersionManager.MapLoadType.REQUESTED.equals(source)) {
                IndoorMapView.getInstance().progressCancelable = false;
            }
        }

        private void handleFailure(Context context) {
            // Read failures are caught in the storage stage, so when the device is offline the
            // error is reported as a connection error.
            if (result == DownloadError.STORAGE) {
                result = !NetworkUtils.isConnected(context) ? DownloadError.NET : DownloadError.STORAGE;
            }

            IndoorMapView.getInstance().progressCancelable = false;

            IndoorMapVersionManager.loadingMaps.remove(mapId);

            // Only REQUESTED loads broadcast a refresh, call onComplete and may show a dialog. Any
            // other source is only logged.
            if (IndoorMapVersionManager.MapLoadType.REQUESTED.equals(source)) {
                Intent intent = new Intent("com.meldetro.dizinav.app.android.action.refreshFloor");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);

                if (listener != null) {
                    listener.onComplete();
                }

                if (!errorDialogShown) {
                    showErrorDialog(result, context);
                }
            }

            DebugLog.debugFormat(TAG, "Unable to download map %s", mapId);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a background thread, so the listener's onProgress calls made inside
            // downloadFile come from that thread.
            result = downloadFile(url, mapId, contextRef, listener);
            return result == DownloadError.NO;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // This may be null if the Context has been collected while the download ran.
            Context context = contextRef.get();

            if (success) {
                // The steps run in order: process the file, drop the pending entry, save the
                // version, clear the loading flag, show a toast for requested loads, then notify
                // after a delay.
                FileLookup.processDownloadedMap(context, mapId);

                AppConfig.getMapVersionManager().getPendingDownloads().remove(mapId);

                // Map versions are keyed by the numeric level parsed from the id.
                int level = parseLevel(mapId);
                // A version is saved only when the manager knows one for the level. For example,
                // if level 2 maps to 7, saveMapVersion(mapId, 7, context) is called.
                if (AppConfig.getMapVersionManager().getVersionsByLevel() != null && AppConfig.getMapVersionManager().getVersionsByLevel().containsKey(level)) {
                    Integer version = AppConfig.getMapVersionManager().getVersionsByLevel().get(level);
                    if (version != null)
                        IndoorMapVersionManager.saveMapVersion(mapId, version, context);
                }

                IndoorMapVersionManager.loadingMaps.remove(mapId);
                DebugLog.debugFormat(TAG, "Map %s downloaded successfully", mapId);
                if (source.equals(IndoorMapVersionManager.MapLoadType.REQUESTED)) {
                    MessageToast.makeText(context, context.getResources().getString(R.string.map_downloaded_successfully), Toast.LENGTH_SHORT).show();
                }
                // The Handler binds to the looper of onPostExecute's main thread, so both delayed
                // callbacks run there: 1000 ms after success, 200 ms after failure.
                new Handler().postDelayed(
                        () -> notifySuccess(),
                        1000);
            } else {
                new Handler().postDelayed(
                        () -> handleFailure(context),
                        200);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so the listener sees start and zero
            // progress before any bytes arrive.
            if (listener != null) {
                listener.onStart();

                listener.onProgress(0);
            }
        }
    }

    /**
     * NO and any unlisted value fall back to the generic text, which is also the dialog's title.
     */
    private static String getErrorMessage(DownloadError error, Context context) {
        String message;
        switch (error) {
            case SERVER:
                message = context.getResources().getString(R.string.server_error);
                break;
            case INVALID_DATA:
            case STORAGE:
                message = context.getResources().getString(R.string.file_saving_error);
                break;
            case NET:
                message = context.getResources().getString(R.string.connection_error);
                break;
            case NO:
            default:
                message = context.getResources().getString(R.string.unable_download_map);
                break;
        }
        DebugLog.debug(TAG, message);
        return message;
    }

    // The level is read from the map id: one digit, two digits or a minus sign and a digit at index 4
    private static int parseLevel(String mapId) {
        int level;
        // Index 4 holding "-" and index 5 holding "1" give -1. "12" gives 12, and "3x" gives 3.
        // Any other non-digit at index 4 throws NumberFormatException.
        char firstChar = mapId.charAt(4);
        if (firstChar == '-') {
            level = Integer.parseInt(firstChar + String.valueOf(mapId.charAt(5)));
        } else {
            int floor = Integer.parseInt(String.valueOf(firstChar));
            level = floor;
            char secondChar = mapId.charAt(5);
            if (secondChar >= '0' && secondChar <= '9') {
                level = Integer.parseInt(firstChar + String.valueOf(secondChar));
            }
        }
        return level;
    }

    /**
     * "north" is checked first. An id holding neither word returns null, which string
     * concatenation in formatMapUrl writes as the text "null".
     */
    private static String parseOrientation(String mapId) {
        String orientation = null;
        if (!TextUtils.isEmpty(mapId)) {
            if (mapId.contains("north")) {
                orientation = "north";
            } else if (mapId.contains("south")) {
                orientation = "south";
            }
        }
        return orientation;
    }

    private static String buildMapUrl(String mapId) {
        int level = parseLevel(mapId);
        String orientation = parseOrientation(mapId);

        return formatMapUrl(level, orientation);
    }

    private static String formatMapUrl(int level, String orientation) {
        // No separator is added between the server URL and the path. Level -1 with orientation
        // "south" ends the query with "&level=-1&orientation=south&appversion=0.65".
        return AppConfig.getInstance().getServerUrl() + "api/getmapurl?venueId=" + AppConfig.getInstance().getVenueId() + "&level=" + level + "&orientation=" + orientation + "&appversion=0.65";
    }

    private static void onDialogDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Clearing the flag lets the next failure show a dialog again.
        errorDialogShown = false;
    }

    private static void showErrorDialog(DownloadError error, Context context) {
        // The dialog cannot be cancelled, so only the OK button resets errorDialogShown. This
        // method does not check the flag; each caller does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(context.getResources().getString(R.string.unable_download_map));
        builder.setMessage(getErrorMessage(error, context));
        builder.setCancelable(false);

        builder.setPositiveButton(
                context.getResources().getString(android.R.string.ok),
                (dialog, which) -> onDialogDismiss(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
        errorDialogShown = true;
    }
}
