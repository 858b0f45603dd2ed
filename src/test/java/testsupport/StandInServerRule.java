package testsupport;

import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.network.ServerUrl;
import standin.StandInServer;

/** Starts the stand-in server (stubs/server) on a free loopback port and points the server_url setting at it. */
public class StandInServerRule extends ExternalResource {

    private String url;

    @Override
    protected void before() throws Throwable {
        url = "http://127.0.0.1:" + StandInServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ServerUrl.KEY, url).commit();
    }

    @Override
    protected void after() {
        StandInServer.stop();
    }

    public String url() {
        return url;
    }
}
