package es.zaltaren.sdk.internal;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with the Basic credentials and keeps the access token and the user it belongs to.
 */
public class SessionManager {
    public final AuthCredentials credentials;
    public volatile UserInfo user;

    public SessionManager(AuthCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Asks the server for a token: the API-key endpoint for an API key, the other for a password.
     * TokenCallback stores it (a 401 is reported as invalid credentials); the organization fields
     * of the same reply become the user.
     */
    public void authenticate(final ResultCallback.StringCallback listener) {
        final String authorization;
        final ApiEndpoints.Endpoint endpoint;
        synchronized (credentials) {
            authorization = credentials.authorization;
            endpoint = credentials.authType == AuthCredentials.AuthType.APIKEY
                    ? ApiEndpoints.ACCESS_TOKENS_APIKEY : ApiEndpoints.ACCESS_TOKENS;
        }
        if (authorization == null) {
            listener.onFailure(ErrorFactory.invalidCredentialsError("No credentials set"));
            return;
        }
        Request request = new Request.Builder()
                .url(endpoint.toUrl())
                .headers(okhttp3.Headers.of(HttpHeaders.getHeaders()))
                .header("Authorization", authorization)
                .post(RequestBody.create("", MediaType.get("application/json")))
                .build();
        final TokenCallback tokenCallback = new TokenCallback(credentials, listener);
        credentials.trustSocketFactory.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        readUser(response.peekBody(Long.MAX_VALUE).string());
                    } catch (IOException e) {
                        response.close();
                        tokenCallback.onFailure(call, e);
                        return;
                    }
                }
                tokenCallback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                tokenCallback.onFailure(call, e);
            }
        });
    }

    void readUser(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (!json.isNull("organization_uuid")) {
                user = new UserInfo(json.getString("organization_uuid"));
            }
        } catch (JSONException ignored) {
            // TokenCallback reports the unreadable reply.
        }
    }
}
