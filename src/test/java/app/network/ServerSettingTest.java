package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.AppConfig;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.utils.Handler;
import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** The server_url setting leads the app's client and the SDK's client to the stand-in; a wrong SDK key gets its 401. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class ServerSettingTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void appAndSdkReachTheStandInAndAWrongKeyFails() throws Exception {
        AtomicReference<String> pois = new AtomicReference<>();
        ApiClient.fetchPoiItemsForVenue(new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                pois.set(body);
            }

            @Override
            public void onError(Throwable error) {
                pois.set(String.valueOf(error));
            }
        }, AppConfig.getInstance().getVenueId(), false);
        assertTrue(MainLooper.runUntil(() -> pois.get() != null));
        assertTrue(pois.get(), pois.get().contains("Reception"));

        // as IndoorLocationService.onCreate hands the setting to the SDK
        Context app = RuntimeEnvironment.getApplication();
        ZaltarenSdk.location = null;
        ZaltarenSdk.init(app);
        ZaltarenSdk.configuration().setDashboardURL(AppConfig.serverUrlSetting());
        AtomicReference<Object> buildings = new AtomicReference<>();
        ZaltarenSdk.communicationManager().fetchBuildings(handler(buildings));
        assertTrue(MainLooper.runUntil(() -> buildings.get() != null));
        assertEquals(1, ((Collection<?>) buildings.get()).size());
        assertEquals("1001", ((Building) ((Collection<?>) buildings.get()).iterator().next()).getIdentifier());

        ZaltarenSdk.configuration().setApiKey("souraski-app", "wrong-key");
        AtomicReference<Object> denied = new AtomicReference<>();
        ZaltarenSdk.communicationManager().validateUserCredentials(handler(denied));
        assertTrue(MainLooper.runUntil(() -> denied.get() != null));
        assertEquals(401, ((Error) denied.get()).getCode());
    }

    private static <T> Handler<T> handler(AtomicReference<Object> result) {
        return new Handler<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onFailure(Error error) {
                result.set(error);
            }
        };
    }
}
