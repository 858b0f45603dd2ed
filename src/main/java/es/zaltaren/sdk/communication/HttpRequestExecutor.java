package es.zaltaren.sdk.communication;

import android.content.Context;

import java.io.ByteArrayInputStream;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.ApiEndpoints;
import es.zaltaren.sdk.internal.HttpClient;
import es.zaltaren.sdk.internal.ResultCallback;
import es.zaltaren.sdk.utils.Handler;

/**
 * Runs {@link HttpRequest}s against the dashboard's base URL with the SDK's HTTP client and its
 * credentials; the request's handler gets the response body as a stream. Requests are fetched
 * as GET.
 */
public class HttpRequestExecutor {

    private final HttpClient client;

    public HttpRequestExecutor(HttpClient client) {
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    public void execute(Context context, HttpRequest request) {
        final Handler callback = request.getCallback();
        client.fetchFileCallback(ApiEndpoints.BASE_URL.buildUrl(request.getUrl()), new ResultCallback.ByteArrayCallback() {
            @Override
            public void onSuccess(byte[] body) {
                callback.onSuccess(new ByteArrayInputStream(body));
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        });
    }
}
