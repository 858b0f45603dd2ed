/*
 * The five values are final fields set once by the constructor, so a queued request keeps what it
 * was created with; nothing here runs the fetcher or checks the permissions.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.utils.Handler;

/**
 * A request waiting in a RequestQueue with what its fetcher is run with.
 */
public class QueuedRequest<T> {
    public final Fetcher<T> fetcher;
    public final Handler<T> handler;
    public final NetworkSettings fetchParams;
    /**
     * The array is held by reference, so a later change to the caller's array is seen here.
     */
    public final String[] permissions;
    public final Context context;

    public QueuedRequest(Fetcher<T> fetcher, Handler<T> handler, NetworkSettings fetchParams, String[] permissions, Context context) {
        this.fetcher = fetcher;
        this.handler = handler;
        this.fetchParams = fetchParams;
        this.permissions = permissions;
        this.context = context;
    }
}
