/*
 * Adapts a string result callback to a typed Handler. A successful string goes to
 * RequestHandler.deliver with the owner's parser, and a failure is passed straight to the handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.Objects;

public class ForwardingCallback implements ResultCallback.StringCallback {
    public final RequestHandler owner;
    public final Handler handler;

    public ForwardingCallback(RequestHandler requestHandler, Handler handler) {
        this.owner = requestHandler;
        this.handler = handler;
    }

    @Override
    public void onSuccess(String result) {
        Handler handler = this.handler;
        // With no handler, both success and failure are dropped.
        if (handler != null) {
            RequestHandler requestHandler = this.owner;
            RequestHandler.deliver(requestHandler, requestHandler.parser, result, handler);
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        Handler handler = this.handler;
        if (handler != null) {
            Objects.toString(error);
            handler.onFailure(error);
        }
    }
}
