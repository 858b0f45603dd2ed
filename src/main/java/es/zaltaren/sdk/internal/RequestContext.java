package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Handler;

import es.zaltaren.sdk.communication.HttpRequest;
import es.zaltaren.sdk.communication.HttpRequestExecutor;

/**
 * Holds the context of a http request:
 *          - context: The android context
 *          - handler: The android handler
 *          - executor: the http request executor
 *          - storage: the request configuration
 *          - request: (optional) Request to the service
 *          - retryCount: number of retries used.
 */
public class RequestContext {
    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public HttpRequest request;
    public int retryCount;
    public Context context;
    public Handler handler;
    public HttpRequestExecutor executor;
    public ExecutorConfig storage;

    /**
     * request and retryCount are left at their defaults, null and 0.
     */
    public RequestContext(Context context, Handler handler, HttpRequestExecutor executor, ExecutorConfig storage) {
        this.context = context;
        this.handler = handler;
        this.executor = executor;
        this.storage = storage;
    }

}
