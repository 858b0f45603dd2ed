/*
 * Wraps a string handler: any success reaches it as a fixed confirmation message, whatever result
 * arrived, and a failure's error is forwarded unchanged.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadInfoHandler implements Handler<String> {

    public final Handler<String> delegate;

    public DownloadInfoHandler(Handler<String> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(String result) {
        delegate.onSuccess("Info downloaded correctly");
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        // A null error fails here rather than reaching the delegate.
        Intrinsics.checkNotNull(error, "error");
        delegate.onFailure(error);
    }

}
