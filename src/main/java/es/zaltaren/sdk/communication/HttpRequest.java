package es.zaltaren.sdk.communication;

import es.zaltaren.sdk.utils.Handler;

/**
 * A request to the dashboard's API, run by an {@link HttpRequestExecutor}: method, path relative
 * to the base URL, and the handler that receives the response body stream.
 */
public class HttpRequest {

    private final String method;
    private final String url;
    private final Handler callback;

    public HttpRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        callback = builder.callback;
    }

    public final String getUrl() {
        return url;
    }

    public final Handler getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return "HttpRequest{method='" + method + "', url='" + url + "'}";
    }

    /**
     * The method defaults to GET and the callback to {@link Handler#EMPTY_HANDLER}.
     */
    public static final class Builder {
        private String method = "GET";
        private String url;
        private Handler callback = Handler.EMPTY_HANDLER;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder callback(Handler callback) {
            this.callback = callback;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
