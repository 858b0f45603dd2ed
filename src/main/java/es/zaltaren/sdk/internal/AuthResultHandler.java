/*
 * Adapts a string ResultCallback to a Handler: a success goes through RequestHandler.deliver, a
 * failure goes straight to the handler, and both are dropped when the handler is null.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.Objects;

/**
 * Delivers a string result through the request handler.
 */
public class AuthResultHandler implements ResultCallback<String> {

    public final RequestHandler requestHandler;
    public final Handler<String> handler;

    public AuthResultHandler(RequestHandler requestHandler, Handler<String> handler) {
        this.requestHandler = requestHandler;
        this.handler = handler;
    }

    @Override
    public void onSuccess(String result) {
        if (handler != null) {
            // The request handler and its parser travel with the result, so the string is handed
            // over by deliver rather than given to handler directly.
            RequestHandler.deliver(requestHandler, requestHandler.parser, result, handler);
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        if (handler != null) {
            Objects.toString(error);
            handler.onFailure(error);
        }
    }
}
