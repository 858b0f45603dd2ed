/*
 * ResultListener base whose success and failure callbacks do nothing; subclasses override only
 * what they need.
 */
package es.zaltaren.sdk.internal;

public abstract class NoOpCallback implements ResultListener {

    @Override
    public void onSuccess() {
        // No-op implementation.
    }

    @Override
    public void onFailure() {
        // No-op implementation.
    }
}
