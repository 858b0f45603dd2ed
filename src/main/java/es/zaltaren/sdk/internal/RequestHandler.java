/*
 * Sends a POST to a URL built from path segments and turns the string reply into a T. post gives
 * client.send a callback that casts the response to String and passes it to deliver. deliver
 * parses it with the handler's parser, or reports a null success when there is no parser. A
 * JSONException becomes an unreadable-JSON failure, while transport failures go straight to the
 * response handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

import java.util.Objects;

import org.json.JSONException;

/**
 * Component that controls the request/parsing/consumption of a given resource
 *
 * @param <T> the data type, may be a collection f. ex.
 */
public class RequestHandler<T> {

    public final static int UNSET = 0;

    public final HttpClient client;
    public ApiEndpoints.Endpoint urlBuilder;
    public ResponseParser<? extends T> parser;

    public RequestHandler(HttpClient client, ApiEndpoints.Endpoint builder, ResponseParser<T> parser) {
        this.client = client;
        this.urlBuilder = builder;
        this.parser = parser;
    }

    /**
     * Only JSONException is caught; other exceptions thrown by the parser or by the consumer
     * propagate to whoever called deliver.
     */
    public static <T> void deliver(RequestHandler<T> requestHandler, ResponseParser<? extends T> parser, String ok, Handler<? super T> resultConsumer) {
        try {
            if (parser != null) {
                T result = parser.parse(ok);
                resultConsumer.onSuccess(result);
            } else {
                resultConsumer.onSuccess(null);
            }
        } catch (JSONException ex) {
            resultConsumer.onFailure(ErrorFactory.unreadableJsonError(ex));
        }
    }

    public void post(String body, String[] segments, Handler<? super T> responseHandler) {
        String url = urlBuilder.toUrl(segments);
        ResultCallback<Object> listener = new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                String ok = (String) response;
                // With a null responseHandler the reply is ignored and never parsed.
                if (responseHandler != null) {
                    deliver(RequestHandler.this, RequestHandler.this.parser, ok, responseHandler);
                }
            }

            @Override
            public void onFailure(Error error) {
                if (responseHandler != null) {
                    Objects.toString(error);
                    responseHandler.onFailure(error);
                }
            }
        };
        client.send("POST", url, body, listener);
    }
}
