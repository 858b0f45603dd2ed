/*
 * Reads each reply's whole body into a byte array in parseResponse and forwards both outcomes
 * unchanged to the wrapped callback.
 */
package es.zaltaren.sdk.internal;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands the body of a reply on as bytes, or its error, to the callback.
 */
public class ByteArrayResponseHandler extends ResponseHandler<byte[]> implements ResultCallback.ByteArrayCallback {
    public final ResultCallback.ByteArrayCallback callback;

    public ByteArrayResponseHandler(ResultCallback.ByteArrayCallback callback) {
        // The callback is passed to the superclass and also kept here for the two forwarding
        // methods.
        super(callback);
        this.callback = callback;
    }

    @Override
    public byte[] parseResponse(Response response) throws IOException {
        return response.body().bytes();
    }

    @Override
    public void onSuccess(byte[] result) {
        callback.onSuccess(result);
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        callback.onFailure(error);
    }
}
