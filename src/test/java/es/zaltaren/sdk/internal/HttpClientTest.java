/*
 * Checks the HTTP client's sign-in flow against a local StandInServer. A client built with a Basic
 * header fetches the configurations endpoint through a blocking helper. Restarting the server on
 * the same port forces a second sign-in, and that sign-in must yield a new access token. A client
 * with a wrong key must end in a 401.
 */
package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import es.zaltaren.sdk.error.Error;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import testsupport.StandInServerRule;

/** The token flow against the stand-in: Basic credentials for a token, the token on every call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Turns the asynchronous callback into one value: the body string on success, or the error
     * code on failure. It waits at most ten seconds for the callback to arrive.
     */
    private static Object get(HttpClient client) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        client.get(ApiEndpoints.CONFIGURATIONS.toUrl(), Collections.emptyMap(), Collections.emptyMap(),
                new ResultCallback.StringCallback() {
                    @Override public void onSuccess(String body) { result.complete(body); }
                    @Override public void onFailure(Error error) { result.complete(error.getCode()); }
                });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Only the credentials are set on the new client; it has no token yet, so its first call has
     * to sign in.
     */
    private static HttpClient client(String key) {
        HttpClient client = new HttpClient();
        client.credentials.authType = AuthCredentials.AuthType.APIKEY;
        client.credentials.authorization = okhttp3.Credentials.basic("souraski-app", key);
        return client;
    }

    /** A 401 on a data call (the restarted server forgot the token) signs in again and retries; a wrong key stays a 401 error. */
    @Test
    public void refreshesTheTokenOn401() throws Exception {
        // Endpoints such as CONFIGURATIONS resolve against this base, so it must be set before any
        // call.
        ApiEndpoints.BASE_URL.path = server.url();
        HttpClient client = client("souraski-key");
        assertTrue(String.valueOf(get(client)).contains("use_ble"));
        // The sign-in step also fills the user settings, shown here by the organization UUID.
        assertEquals("7b1e2c9a-0d4f-4c55-9a57-3f0c6a1d2b10", client.settings.user.organizationUuid);
        String first = client.credentials.accessToken;

        // The restart keeps the port, so the client calls the same URL, which the server no longer
        // accepts with the old token.
        StandInServer.start(URI.create(server.url()).getPort());
        assertTrue(String.valueOf(get(client)).contains("use_ble"));
        assertNotEquals(first, client.credentials.accessToken);

        // The integer 401 comes from the helper's failure branch, which returns the error code.
        assertEquals(401, get(client("wrong-key")));
    }
}
