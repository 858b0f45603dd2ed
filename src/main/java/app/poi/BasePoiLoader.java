/*
 * Fetches POI data through ApiClient while the shared PoiCache.allPois list is still null, and
 * hands each reply body to a subclass through onDataReceived. Errors reach dataCallback, which
 * counts them in failureCount. Before the third error it calls requestPois to fetch again. At the
 * third it logs the error and posts message 1002, with the error text under "DATA", to handler.
 * When a venue request is made, the venue id and full-list flag are read from the AppConfig
 * singleton at that moment.
 */
package app.poi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.config.AppConfig;
import app.data.PoiCache;
import app.navigation.DebugLog;
import app.network.ResponseCallback;
import app.network.ApiClient;

public abstract class BasePoiLoader {

    public static final String TAG = "c";
    final protected Context context;
    /**
     * Not assigned in this class; it must be set before a third failure arrives, because the
     * give-up path calls sendMessage on it.
     */
    protected Handler handler;
    private int failureCount = 0;

    /**
     * One callback serves every request this loader makes, so failureCount accumulates across
     * retries.
     */
    private final ResponseCallback dataCallback = new ResponseCallback() {

        @Override
        public void onSuccess(String response) {

            failureCount++;
            Log.d(TAG, "newDataArrived");
            onDataReceived(response);

        }

        @Override
        public void onError(Throwable t) {
            failureCount++;

            // gives up after the third attempt
            if (failureCount == 3) {
                DebugLog.errorWithException(TAG, "Exception fetching pois data", t);
                Message message = new Message();
                message.what = 1002;

                Bundle bundle = new Bundle();
                bundle.putString("DATA", t.getMessage());

                message.obj = bundle;
                handler.sendMessage(message);
            } else {
                requestPois();
            }
        }

    };

    public BasePoiLoader(Context context) {
        this.context = context;
    }


    private void requestPois() {
        if (failureCount < 3) {
            if (PoiCache.allPois == null) {

                if ("Northbrook".toLowerCase().contains("rivertown")) {
                    ApiClient.fetchPoiItems(dataCallback);
                } else {
                    ApiClient.fetchPoiItemsForVenue(dataCallback, AppConfig.getInstance().getVenueId(),
                            AppConfig.getInstance().isFullPoiList());
                }
            }
        }
    }

    /**
     * Receives the raw reply text; parsing, caching and reporting errors are left to the subclass.
     */
    protected abstract void onDataReceived(String data);

    public interface LoadListener {
        void onSuccess();

        void onError(Throwable exception);
    }
}
