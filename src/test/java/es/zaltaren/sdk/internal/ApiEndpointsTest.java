package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.meldetro.souraski.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.network.ServerUrl;
import testsupport.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
// the SDK's part alone: a plain Application instead of the manifest's
@Config(application = Application.class)
public class ApiEndpointsTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void endpointsReachTheServerOfTheSettingWithTheManifestAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String defaultBase = ApiEndpoints.BASE_URL.path;
        // what Configuration.setDashboardURL does with the setting that the app hands it
        ApiEndpoints.BASE_URL.path = ServerUrl.get(context);
        try {
            String user = context.getString(R.string.sdk_api_user);
            String login = ApiEndpoints.ACCESS_TOKENS_APIKEY.toUrl();
            assertEquals(401, code(login, "POST", basic(user, "wrong-key")));
            String token = new JSONObject(body(login, "POST", basic(user, context.getString(R.string.sdk_api_key))))
                    .getString("access_token");

            String floors = ApiEndpoints.FLOORS.toUrl("1001");
            assertEquals(401, code(floors, "GET", null));
            assertEquals(2, new JSONArray(body(floors, "GET", "Bearer " + token)).length());
        } finally {
            ApiEndpoints.BASE_URL.path = defaultBase;
        }
    }

    private static String basic(String user, String key) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + key).getBytes(StandardCharsets.UTF_8));
    }

    private static HttpURLConnection open(String url, String method, String auth) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        return c;
    }

    private static int code(String url, String method, String auth) throws IOException {
        return open(url, method, auth).getResponseCode();
    }

    private static String body(String url, String method, String auth) throws IOException {
        HttpURLConnection c = open(url, method, auth);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
