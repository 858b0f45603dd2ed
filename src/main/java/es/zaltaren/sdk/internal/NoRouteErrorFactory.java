/*
 * Builds a new AuthError in the ROUTE domain, code 3021, with a no-route message, on every call.
 */
package es.zaltaren.sdk.internal;

public class NoRouteErrorFactory {
    public static AuthError noRouteError() {
        AuthError.Builder builder = new AuthError.Builder();
        builder.code = 3021;
        builder.message = "There is no route that satisfies the provided restrictions";
        builder.domain = es.zaltaren.sdk.error.Error.Domain.ROUTE;
        return new AuthError(builder);
    }
}
