/*
 * Wraps a caller's handler so each success or failure is posted to the main looper and delivered
 * there, whatever thread the network result arrived on; the call returns before the handler runs.
 */
package es.zaltaren.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import es.zaltaren.sdk.error.Error;

/**
 * Hands a communication result to the caller's handler on the main thread.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ResponseHandlerAdapter implements es.zaltaren.sdk.utils.Handler {

    public final CommunicationManagerImpl manager;
    public final es.zaltaren.sdk.utils.Handler handler;
    // Bound to the main looper when the object is built, so construction may happen on any thread.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResponseHandlerAdapter(CommunicationManagerImpl manager, es.zaltaren.sdk.utils.Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void onSuccess(final Object result) {
        // The result is captured by the Runnable, and handler.onSuccess runs later, once the main
        // thread takes the posted message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(result);
            }
        });
    }

    @Override
    public void onFailure(final Error error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(error);
            }
        });
    }
}
