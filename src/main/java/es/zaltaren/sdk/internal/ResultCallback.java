/*
 * Callback pair for a typed success result or an SDK error, with byte-array and string variants.
 */
package es.zaltaren.sdk.internal;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFailure(es.zaltaren.sdk.error.Error error);

    interface ByteArrayCallback extends ResultCallback<byte[]> {
    }
    interface StringCallback extends ResultCallback<String> {
    }
}
