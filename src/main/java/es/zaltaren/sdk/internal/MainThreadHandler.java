/*
 * Wraps a Handler so that success and failure results are delivered on the main thread. Each
 * callback posts a task to the main looper, and that task forwards to the wrapped handler or, when
 * the handler is null, only passes the value to Objects.toString.
 */
package es.zaltaren.sdk.internal;

import android.os.Looper;

import es.zaltaren.sdk.utils.Handler;

import java.util.Objects;

public class MainThreadHandler implements Handler {

    public final Handler handler;

    public MainThreadHandler(BuildingFetcher buildingFetcher, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(final es.zaltaren.sdk.error.Error error) {
        // Posting always defers delivery, even when called on the main thread, so the wrapped
        // callback runs after the current main-thread work.
        android.os.Handler serviceHandler = new android.os.Handler(Looper.getMainLooper());
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onFailure(error);
                } else {
                    Objects.toString(error);
                }
            }
        });
    }

    @Override
    public void onSuccess(final Object result) {
        android.os.Handler serviceHandler = new android.os.Handler(Looper.getMainLooper());
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onSuccess(result);
                } else {
                    Objects.toString(result);
                }
            }
        });
    }
}
