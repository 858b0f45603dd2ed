/*
 * Receives a request's body text on success, or the failure's Throwable.
 */
package app.network;

public interface ResponseCallback {
    void onSuccess(final String responseBody);
    void onError(Throwable error);
}
