/*
 * Wraps a prefetch callback. On success it logs, then hands the delegate a fixed confirmation
 * message instead of the fetched string. On failure it forwards the error first and logs it
 * afterwards.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

public final class BuildingsPrefetchHandler implements Handler<String> {
    public final Handler<String> delegate;

    public BuildingsPrefetchHandler(Handler<String> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(String obtained) {
        Logger.log("Buildings info prefetched correctly", "fetch_info");
        delegate.onSuccess("Info downloaded correctly");
    }

    @Override
    public void onFailure(Error error) {
        delegate.onFailure(error);
        Logger.log("Buildings info prefetch failed. Error: " + error, "fetch_info");
    }
}
