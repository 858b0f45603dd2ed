/*
 * Callback that reports only whether an operation succeeded or failed, carrying no data.
 */
package es.zaltaren.sdk.internal;

public interface ResultListener {
    void onSuccess();
    void onFailure();
}
