package testsupport;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

import com.meldetro.easydizi.main.SouraskyApplication;

import settings.AppPreferences;

/**
 * The manifest's Application started as on a device, for @Config(application = ...): Android creates
 * the manifest's content providers (Firebase's and Facebook's init providers) before
 * Application.onCreate, Robolectric does not. Each test is a new process, but Robolectric keeps the
 * app's static fields: the settings, applied once per process, are forgotten here.
 */
public class ManifestApplication extends SouraskyApplication {

    @Override
    public void onCreate() {
        try {
            Field settings = AppPreferences.class.getDeclaredField("instance");
            settings.setAccessible(true);
            settings.set(null, null);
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
