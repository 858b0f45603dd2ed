/*
 * Adapts a string result callback to a Handler. On success it parses with the request's parser,
 * and failures are forwarded unchanged.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

import org.json.JSONException;

public class JsonResponseCallback2 implements ResultCallback.StringCallback {
    public final RequestHolder request;
    public final Handler handler;
    public final String json;

    public JsonResponseCallback2(RequestHolder request, Handler handler, String json) {
        this.request = request;
        this.handler = handler;
        this.json = json;
    }

    @Override
    public void onSuccess(String response) {
        // Without a handler, both success and failure are dropped without notice.
        if (handler == null) {
            return;
        }
        try {
            ResponseParser parser = request.callback;
            // The text parsed is the json given at construction, not the response argument.
            String json = this.json;
            if (parser != null) {
                handler.onSuccess(parser.parse(json));
                return;
            }
            // A request with no parser reports success with a null result.
            handler.onSuccess(null);
        } catch (JSONException e) {
            // A parse failure is turned into an unreadable-JSON error and sent to onFailure, so
            // callers never receive a JSONException.
            handler.onFailure(ErrorFactory.unreadableJsonError(e));
        }
    }

    @Override
    public void onFailure(Error error) {
        if (handler != null) {
            handler.onFailure(error);
        }
    }
}
