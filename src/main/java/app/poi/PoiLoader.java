/*
 * Loads the POI list in the language given by NetworkUtils, parses it into PoiCache.allPois and
 * reports the outcome to an optional LoadListener. It keeps its own counter, callback and
 * main-thread handler beside the inherited ones and works only through these, borrowing only
 * context from the parent. start() must be the entry point: it builds handler2 before the first
 * request, because the give-up path sends to it. A request runs only while the cache is null.
 * Failures allow three attempts in all, after which a dialog, a toast and listener.onError report
 * the error.
 */
package app.poi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.config.AppConfig;
import app.data.PoiCache;
import app.model.Poi;
import app.model.SimplePoi;
import app.navigation.DebugLog;
import app.navigation.MessageToast;
import app.navigation.NetworkUtils;
import app.network.ResponseCallback;
import app.network.ApiClient;

import com.meldetro.souraski.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiLoader extends BasePoiLoader {

    /**
     * Resolves to "BasePoiLoader", the parent's simple name, not this class's.
     */
    public static final String TAG2 = BasePoiLoader.class.getSimpleName();
    /**
     * Created by createHandler on the main looper; it stays null until start() runs.
     */
    protected Handler handler2;
    /**
     * May be null; every use checks for null first.
     */
    private final LoadListener listener;
    /**
     * Compared with 3 both in dataCallback2 and in requestPois, so the retry path and the first
     * request stop at the same count.
     */
    int retryCount = 0;
    private final ResponseCallback dataCallback2 = new ResponseCallback() {

        @Override
        public void onSuccess(String response) {

            retryCount++;
            Log.d(TAG2, "newDataArrived");
            onDataReceived(response);

        }

        @Override
        public void onError(Throwable t) {
            retryCount++;

            // Trace: the first two errors raise the count to 1 and 2, and each is followed by a
            // new request. The third error reaches 3 and stops, so at most three requests go out.
            if (retryCount == 3) {
                DebugLog.errorWithException(TAG2, "Exception fetching pois data", t);
                Message message = new Message();
                message.what = 1002;

                Bundle bundle = new Bundle();
                bundle.putString("DATA", t.getMessage());

                message.obj = bundle;
                // Message 1002 is handled by the handler from createHandler, which builds the
                // connection-problem dialog on the main thread.
                handler2.sendMessage(message);


                MessageToast.makeText(context, context.getResources().getString(R.string.failed_to_connect_to_server), 0).show();

                if (listener != null) {
                    listener.onError(t);
                }
            } else if (retryCount < 3) {
                // Retries only while no other load has filled the shared cache, and the language
                // is read again on every retry.
                if (PoiCache.allPois == null) {
                    ApiClient.fetchPoiItemsLocalized(dataCallback2, AppConfig.getInstance().getVenueId(),
                            AppConfig.getInstance().isFullPoiList(), NetworkUtils.getLanguage());
                }
            }
        }

    };

    /**
     * Only stores the listener; nothing is fetched until start() is called.
     */
    public PoiLoader(Context context, LoadListener listener) {
        super(context);

        this.listener = listener;
    }

    /**
     * Uses the same guards as the retry path: it does nothing once three replies are counted or
     * the cache is set.
     */
    private void requestPois() {
        if (retryCount < 3) {
            if (PoiCache.allPois == null) {
                ApiClient.fetchPoiItemsLocalized(dataCallback2, AppConfig.getInstance().getVenueId(),
                        AppConfig.getInstance().isFullPoiList(), NetworkUtils.getLanguage());
            }
        }
    }


    @SuppressLint("HandlerLeak")
    private void createHandler() {
        // Bound to the main looper so the dialog is built on the UI thread, whatever thread posts
        // the message.
        handler2 = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // fetching the POI data failed
                    case 1002:

                        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                                R.style.AlertDialogStyle);
                        builder.setTitle(context.getResources().getString(R.string.connection_problem_title));
                        builder.setMessage(context.getResources().getString(
                                R.string.connection_problem_message));
                        // The only button closes the dialog; no new request is started from here.
                        builder.setPositiveButton(context.getResources().getString(R.string.approve), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dismissDialog(dialog, which);

                            }

                            private void dismissDialog(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                        break;

                }
            }
        };
    }

    /**
     * Logs whether the cache is already filled; in that case requestPois sends nothing.
     */
    private void loadInitialPois() {
        Log.d(TAG2, "initPoiList - ALL_POI is null: " + (PoiCache.allPois == null));
        requestPois();

    }


    @Override
    protected void onDataReceived(String data) {
        try {
            // The cache is replaced before parsing; a failed parse empties it again, so that the
            // next load fetches the list anew.
            PoiCache.allPois = new ArrayList<Poi>();
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);
                // getString and getJSONArray throw JSONException on a missing key or, for the
                // arrays, a null value. A single malformed entry therefore drops the whole list
                // through the catch below. Unlike PoiUtils.parsePois, categories and tags are
                // required here.
                String engName = jsonObject.getString("englishName");
                String hebrewName = jsonObject.getString("hebrewName");
                String id = jsonObject.getString("id");

                List<String> categories = new ArrayList<>();
                JSONArray categoriesJSON = array.getJSONObject(i).getJSONArray("categories");

                for (int j = 0; j < categoriesJSON.length(); j++) {
                    categories.add(categoriesJSON.getString(j));
                }

                List<String> tags = new ArrayList<>();
                JSONArray tagsJSON = array.getJSONObject(i).getJSONArray("tags");

                for (int j = 0; j < tagsJSON.length(); j++) {
                    tags.add(tagsJSON.getString(j));
                }

                // Only id, the two names, categories and tags are filled in; the remaining
                // constructor arguments stay null.
                Poi poi = new SimplePoi(id, engName, hebrewName, null, null, null)
                        .setCategories(categories)
                        .setTags(tags);

                PoiCache.allPois.add(poi);
            }

            if (PoiCache.allPois != null) {
                // Shuffles in place, so the cache order differs on each load and does not keep the
                // server's order.
                Collections.shuffle(PoiCache.allPois);

                if (listener != null) {
                    listener.onSuccess();
                }
            }
        } catch (JSONException e) {
            // Both catch blocks clear the cache and call listener.onError; only a JSON failure
            // also shows a toast.
            e.printStackTrace();
            PoiCache.allPois = null;
            if (listener != null) {
                listener.onError(e);
            }
            Toast.makeText(context, "Cannot parse server response", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            PoiCache.allPois = null;
            if (listener != null) {
                listener.onError(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * The order matters: handler2 must exist before the first request can fail into
     * handler2.sendMessage.
     */
    public void start() {
        createHandler();

        loadInitialPois();
    }
}
