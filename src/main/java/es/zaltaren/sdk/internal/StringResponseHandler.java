package es.zaltaren.sdk.internal;

import java.io.IOException;

/**
 * Success and failure go straight to the same callback handed to ResponseHandler, with no change
 * to the result or the error.
 */
public class StringResponseHandler extends ResponseHandler<String> implements ResultCallback.StringCallback {
    public final ResultCallback.StringCallback callback;

    public StringResponseHandler(ResultCallback.StringCallback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public String parseResponse(jk.e0_2 response) throws IOException {
        return response.b().G();
    }

    @Override
    public void onSuccess(String result) {
        this.callback.onSuccess(result);
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        this.callback.onFailure(error);
    }


}
