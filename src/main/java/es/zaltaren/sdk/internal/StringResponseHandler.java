/*
 * Reads an OkHttp response body as a string and passes success and failure directly to the given
 * StringCallback, which the ResponseHandler superclass also receives.
 */
package es.zaltaren.sdk.internal;

import java.io.IOException;
import okhttp3.Response;

public class StringResponseHandler extends ResponseHandler<String> implements ResultCallback.StringCallback {
    public final ResultCallback.StringCallback callback;

    public StringResponseHandler(ResultCallback.StringCallback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public String parseResponse(Response response) throws IOException {
        // string() reads the entire body into memory and closes it, so the body cannot be read a
        // second time.
        return response.body().string();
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
