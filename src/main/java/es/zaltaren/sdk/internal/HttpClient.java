package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP client. Every call carries the access token of the account; without one the
 * client signs in first, and a call answered 401 signs in again and is retried once. A second 401,
 * or a 401 to the sign-in itself, is reported as an error.
 */
public class HttpClient {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public final AuthCredentials credentials = new AuthCredentials();
    public final SessionManager settings = new SessionManager(credentials);
    /**
     * The client of the data calls; Configuration.allowInvalidSSLCertificate swaps it.
     */
    public OkHttpClient sslSocketFactory = defaultSocketFactory();
    public boolean allowInvalidSsl;

    public OkHttpClient defaultSocketFactory() {
        return new OkHttpClient.Builder().addInterceptor(HttpClientHolder.loggingInterceptor).build();
    }

    /**
     * The URL with the query parameters added, or null when it cannot be parsed.
     */
    public HttpUrl buildUrl(String url, Map<String, String> queryParams) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return null;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    /**
     * The SDK's own headers followed by the given ones.
     */
    public Headers buildHeaders(Map<String, String> headers) {
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> header : HttpHeaders.getHeaders().entrySet()) {
            builder.set(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.set(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    public void enqueue(final Request request, final Callback callback) {
        final Call call = sslSocketFactory.newCall(request);
        execute(request, false, new ResultCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                try {
                    callback.onResponse(call, response);
                } catch (IOException e) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(call, new IOException(error.getMessage()));
            }
        });
    }

    public void get(String url, Map<String, String> headers, Map<String, String> queryParams,
                    ResultCallback<? super String> callback) {
        HttpUrl httpUrl = buildUrl(url, queryParams);
        if (httpUrl == null) {
            callback.onFailure(ErrorFactory.exceptionError(new IllegalArgumentException("Invalid URL: " + url)));
            return;
        }
        execute(new Request.Builder().url(httpUrl).headers(buildHeaders(headers)).build(), false,
                new BodyCallback(callback, false));
    }

    /**
     * Sends the body as JSON; a POST or PUT without one sends an empty body.
     */
    public void send(String method, String url, String body, ResultCallback<? super String> callback) {
        RequestBody requestBody = body == null && !method.equals("POST") && !method.equals("PUT")
                ? null : RequestBody.create(body == null ? "" : body, JSON);
        Request request;
        try {
            request = new Request.Builder().url(url).headers(buildHeaders(Collections.<String, String>emptyMap()))
                    .method(method, requestBody).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(ErrorFactory.exceptionError(e));
            return;
        }
        execute(request, false, new BodyCallback(callback, false));
    }

    public void fetchFileCallback(String url, ResultCallback.ByteArrayCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).headers(buildHeaders(Collections.<String, String>emptyMap())).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(ErrorFactory.exceptionError(e));
            return;
        }
        execute(request, false, new BodyCallback(callback, true));
    }

    /**
     * Posts the parameters and the files as one multipart form, each file under fieldName.
     */
    public void uploadFiles(String url, Map<String, String> params, String fieldName, List<File> files,
                            ResultCallback<? super String> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (File file : files) {
            body.addFormDataPart(fieldName, file.getName(),
                    RequestBody.create(file, MediaType.get("application/octet-stream")));
        }
        Request request;
        try {
            request = new Request.Builder().url(url).headers(buildHeaders(Collections.<String, String>emptyMap()))
                    .post(body.build()).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(ErrorFactory.exceptionError(e));
            return;
        }
        execute(request, false, new BodyCallback(callback, false));
    }

    /**
     * Signs in when there is no token yet, then sends the request with it.
     */
    void execute(final Request request, final boolean refreshed, final ResultCallback<Response> callback) {
        if (credentials.accessToken != null) {
            sendAuthorized(request, refreshed, callback);
            return;
        }
        settings.authenticate(new ResultCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                sendAuthorized(request, refreshed, callback);
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        });
    }

    void sendAuthorized(final Request request, final boolean refreshed, final ResultCallback<Response> callback) {
        String token = credentials.accessToken;
        Request authorized = token == null ? request
                : request.newBuilder().header("Authorization", "Bearer " + token).build();
        sslSocketFactory.newCall(authorized).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 401 && !refreshed) {
                    // The token has expired: sign in again and retry once.
                    response.close();
                    credentials.setAccessToken(null);
                    execute(request, true, callback);
                } else {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(ErrorFactory.ioError(e));
            }
        });
    }

    /**
     * Hands on the body of a 2xx reply as text or bytes, and any other reply as an error.
     */
    static final class BodyCallback implements ResultCallback<Response> {
        final ResultCallback callback;
        final boolean bytes;

        BodyCallback(ResultCallback<?> callback, boolean bytes) {
            this.callback = callback;
            this.bytes = bytes;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Response response) {
            try {
                if (response.code() == 401) {
                    callback.onFailure(ErrorFactory.invalidCredentialsError(response.message()));
                } else if (!response.isSuccessful()) {
                    callback.onFailure(ErrorFactory.httpError(response.code(), response.request().url().toString(),
                            response.request().method(), response.message()));
                } else {
                    callback.onSuccess(bytes ? response.body().bytes() : response.body().string());
                }
            } catch (IOException e) {
                callback.onFailure(ErrorFactory.ioError(e));
            } finally {
                response.close();
            }
        }

        @Override
        public void onFailure(Error error) {
            callback.onFailure(error);
        }
    }
}
