/*
 * Forwards a string ResultCallback to a Handler unchanged for both success and failure. The
 * manager argument is ignored, and there is no null check, so the handler must not be null.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.utils.Handler;

/**
 * Passes a String result on to a handler.
 */
public class StringHandlerAdapter implements ResultCallback<String> {

    public final Handler<String> handler;

    /**
     * @param manager unused
     */
    public StringHandlerAdapter(CommunicationManager manager, Handler<String> handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(String result) {
        handler.onSuccess(result);
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        handler.onFailure(error);
    }
}
