package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.app.MapFragment;
import com.meldetro.dizinav.service.GpsLocationService;
import com.meldetro.dizinav.service.IndoorLocationService;
import com.meldetro.souraski.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The platform's part that Robolectric leaves to a test: scan results, started and bound services. */
public final class Platform {

    private Platform() {
    }

    /** A Wi-Fi scan result as the platform reports it (its timestamp in microseconds since boot). */
    public static ScanResult wifi(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "hospital";
        result.level = level;
        result.frequency = 2412;
        result.timestamp = SystemClock.elapsedRealtime() * 1000;
        return result;
    }

    /** A started service created and listed as running, beside the services already listed. */
    public static <T extends Service> ServiceController<T> runStarted(Class<T> type, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        running.process = app.getPackageName();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(activityManager.getRunningServices(Integer.MAX_VALUE));
        services.add(running);
        shadowOf(activityManager).setServices(services);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The platform hands a bound local service's binder to the connection: Robolectric does not. */
    private static void bindable(Service service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service.getClass());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service.getClass()), service.onBind(intent));
    }

    /** Opens the map from the intent given, with the services it binds; returns once their building has arrived. */
    public static ActivityController<MapActivity> openMap(Intent intent) throws InterruptedException {
        ServiceController<IndoorLocationService> indoor = Robolectric.buildService(IndoorLocationService.class);
        ActivityController<MapActivity> map = openMap(intent, indoor.get());
        indoor.create();
        MapFragment fragment = (MapFragment) map.get().getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        assertTrue(MainLooper.runUntil(() -> fragment.getBuildingInfo() != null));
        return map;
    }

    /** Opens the map from the intent given, bound to the indoor service given. */
    public static ActivityController<MapActivity> openMap(Intent intent, IndoorLocationService indoor) {
        bindable(indoor);
        bindable(Robolectric.buildService(GpsLocationService.class).create().get());
        return Robolectric.buildActivity(MapActivity.class, intent).setup();
    }
}
