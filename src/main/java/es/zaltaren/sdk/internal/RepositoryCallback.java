/*
 * Forwards both outcomes unchanged: each method calls the same method of the wrapped handler with
 * the same argument, on the thread the repository calls from, with no conversion or checks.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

/**
 * Passes what the repository fetched on to the handler of the request.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RepositoryCallback implements Handler {

    public final BuildingFetcher repository;
    public final Handler handler;

    public RepositoryCallback(BuildingFetcher repository, Handler handler) {
        this.repository = repository;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.onSuccess(result);
    }

    @Override
    public void onFailure(Error error) {
        handler.onFailure(error);
    }
}
