package testsupport;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.easydizi.main.SouraskyApplication;

import org.altbeacon.beacon.BeaconManager;

import app.data.PoiCache;
import app.navigation.NavigationController;
import es.zaltaren.sdk.ZaltarenSdk;
import settings.AppPreferences;

/**
 * The manifest's Application started as on a device, for @Config(application = ...): Android creates
 * the manifest's content providers (Firebase's and Facebook's init providers) before
 * Application.onCreate, Robolectric does not. Each test is a new process, but Robolectric keeps the
 * app's static fields: those of the app's process-wide state get back the values the first start found.
 */
public class ManifestApplication extends SouraskyApplication {

    private static final List<Class<?>> PROCESS_STATE = Arrays.asList(
            AppPreferences.class,       // the settings, applied once per process
            PoiCache.class,             // the POIs, loaded once
            MapActivity.class,          // the map's session
            NavigationController.class, // what the location sources found
            ZaltarenSdk.class,          // the SDK, initialised once
            BeaconManager.class);       // the beacon scanner, made for the process's Application

    private static final Map<Field, Object> NEW_PROCESS = new HashMap<>();

    @Override
    public void onCreate() {
        try {
            for (Class<?> type : PROCESS_STATE) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        if (NEW_PROCESS.containsKey(field)) {
                            field.set(null, NEW_PROCESS.get(field));
                        } else {
                            NEW_PROCESS.put(field, field.get(null));
                        }
                    }
                }
            }
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> -p.initOrder));
            for (ProviderInfo provider : providers) {
                ((ContentProvider) Class.forName(provider.name).newInstance()).attachInfo(this, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
