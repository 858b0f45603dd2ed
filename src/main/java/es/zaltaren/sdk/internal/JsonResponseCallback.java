/*
 * Turns a raw string response into a Handler result. On success it runs the source's
 * ResponseParser, if there is one, and passes the parsed object, or null when there is no parser,
 * to the handler. A JSONException becomes an unreadable-JSON error. Failures pass through
 * unchanged. With a null handler, both callbacks do nothing.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.Objects;

import org.json.JSONException;

/**
 * Json response callback.
 */
public class JsonResponseCallback implements ResultCallback.StringCallback {

    public final RequestHandler source;
    public final Handler handler;

    public JsonResponseCallback(RequestHandler source, Handler handler) {
        this.source = source;
        this.handler = handler;
    }

    @Override
    public void onSuccess(String o) {
        String response = (String) o;
        if (handler != null) {
            final ResponseParser parser = source.parser;
            try {
                Object result = null;
                if (parser != null) {
                    result = parser.parse(response);
                }
                handler.onSuccess(result);
            } catch (JSONException e) {
                handler.onFailure(ErrorFactory.unreadableJsonError(e));
            }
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
