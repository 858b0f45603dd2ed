package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

/**
 * Reports the end of a sign-in of the repository's session to a handler: the token on success,
 * the error (a 401 is invalid credentials) otherwise.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AuthenticationCallback implements ResultCallback.StringCallback {

    public final BuildingFetcher repository;
    public final Handler handler;

    public AuthenticationCallback(BuildingFetcher repository, Handler handler) {
        this.repository = repository;
        this.handler = handler;
    }

    @Override
    public void onSuccess(String result) {
        handler.onSuccess(result);
    }

    @Override
    public void onFailure(Error error) {
        handler.onFailure(error);
    }
}
