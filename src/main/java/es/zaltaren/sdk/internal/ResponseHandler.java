package es.zaltaren.sdk.internal;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An OkHttp callback that turns a 2xx reply into a result through parseResponse and any other
 * reply or I/O failure into an Error; the subclass hands both on.
 *
 * @param <T> the type of the parsed reply
 */
public abstract class ResponseHandler<T> implements Callback, ResultCallback<T> {

    public final ResultCallback<T> resultCallback;

    public ResponseHandler(ResultCallback<T> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public abstract T parseResponse(Response response) throws IOException;

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (response.code() == 401) {
                onFailure(ErrorFactory.invalidCredentialsError(response.message()));
            } else if (!response.isSuccessful()) {
                onFailure(ErrorFactory.httpError(response.code(), response.request().url().toString(),
                        response.request().method(), response.message()));
            } else {
                onSuccess(parseResponse(response));
            }
        } catch (IOException e) {
            onFailure(ErrorFactory.ioError(e));
        } finally {
            response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onFailure(ErrorFactory.ioError(e));
    }
}
