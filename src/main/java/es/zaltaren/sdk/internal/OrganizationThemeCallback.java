/*
 * Handles the result of sign-in. On success it reads the user from the repository's session
 * manager and has the repository deliver that user's organization theme to the adapter. A missing
 * user or a failed sign-in goes to the failure handler instead.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

/**
 * Once the session has signed in, fetches the theme of the signed-in user's organization.
 */
public class OrganizationThemeCallback implements Handler<String> {

    public final BuildingFetcher repository;
    public final ResponseHandlerAdapter handler;
    public final Handler failureHandler;

    public OrganizationThemeCallback(BuildingFetcher repository, ResponseHandlerAdapter handler, Handler failureHandler) {
        this.repository = repository;
        this.handler = handler;
        this.failureHandler = failureHandler;
    }

    @Override
    public void onSuccess(String result) {
        // The result string is not read; the user comes from the session manager that the
        // repository shares, so a null here means sign-in stored no user.
        UserInfo user = repository.sessionManager.user;
        if (user == null) {
            failureHandler.onFailure(ErrorFactory2.internalError("Unable to get organizationId"));
        } else {
            repository.deliverOrganizationTheme(handler, user);
        }
    }

    @Override
    public void onFailure(Error error) {
        failureHandler.onFailure(error);
    }
}
