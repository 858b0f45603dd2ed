/*
 * Runs one fetch from a context, permissions and settings, reporting to a handler.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.utils.Handler;

public interface Fetcher<T> {
    void execute(Context context, String[] permissions, NetworkSettings fetchParams, Handler<? super T> handler);
}
