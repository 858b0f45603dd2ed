/*
 * Handles the OkHttp response to a token request. A 2xx body is read as JSON, its access_token is
 * stored in tokenStore, and the listener gets onSuccess(""). A 401 becomes an invalid-credentials
 * error and any other status becomes an HTTP error. Read, JSON and transport failures become the
 * matching error from ErrorFactory and go to onFailure.
 */
package es.zaltaren.sdk.internal;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenCallback implements Callback {
  public final AuthCredentials tokenStore;
  public final ResultCallback.StringCallback listener;

  public TokenCallback(AuthCredentials tokenStore, ResultCallback.StringCallback listener) {
    this.tokenStore = tokenStore;
    this.listener = listener;
  }

  @Override
  public void onResponse(Call call, Response response) {
    AuthError error;
    // 401 is checked before the 2xx range so it gets its own credentials error rather than the
    // generic HTTP error.
    if (response.code() == 401) {
      error = ErrorFactory.invalidCredentialsError(response.message());
      // Error paths close the response explicitly. On the success path, body().string() reads and
      // closes the body.
      response.close();
      this.listener.onFailure(error);
    } else {
      int code = response.code();
      if (code >= 200 && code < 300) {
        try {
          String string = response.body().string();
          String accessToken = null;
          // A blank body, or a body without a non-null access_token such as "{}", stores a null
          // token and still reports success.
          if (string != null && !string.trim().isEmpty()) {
            JSONObject responseJson = new JSONObject(string);
            accessToken = responseJson.isNull("access_token") ? null : responseJson.optString("access_token", null);
          }
          tokenStore.setAccessToken(accessToken);
          this.listener.onSuccess("");
        } catch (IOException e) {
          this.listener.onFailure(ErrorFactory.exceptionError(e));
        } catch (JSONException e) {
          e.printStackTrace();
          this.listener.onFailure(ErrorFactory.unreadableJsonError(e));
        }
      } else {
        // The error carries the status code, the request URL, the method and the status message.
        error = ErrorFactory.httpError(response.code(), response.request().url().url().toString(), response.request().method(), response.message());
        response.close();
        this.listener.onFailure(error);
      }
    }
  }

  @Override
  public void onFailure(Call c, IOException e) {
    // OkHttp calls this when no response arrives, for example on a connection failure, a timeout
    // or a cancellation.
    this.listener.onFailure(ErrorFactory.ioError(e));
  }
}
