package base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.app.SettingsActivity;

import app.config.AppConfig;
import app.ids.DrawableRes;
import app.ids.StringIds;
import app.navigation.NetworkUtils;
import app.navigation.SurveyConfig;
import app.poi.FirebaseEventTracker;
import settings.SdkConfig;
import util.AnalyticsLogger;

/**
 * The app singleton: a venue's Application subclass gives the values of the venue contract
 * (SdkConfig), and this class hands them to AppConfig when the process starts.
 */
public abstract class BaseApplication extends Application implements SdkConfig {

    private static final String CHANNEL_ID = "LocationClientService";
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Before any activity or service: several classes read AppConfig in static initialisers.
        AppConfig.init(this, this, new FirebaseEventTracker(FirebaseAnalytics.getInstance(this)));
        // the map opens this app's search (getSearchActivityClassName) in this package
        MapActivity.setPackageName(getPackageName());
        // the language chosen in the settings (they ask for a restart to take it)
        SettingsActivity.setAppLocale(this, NetworkUtils.getLanguage());
    }

    public AnalyticsLogger getAnalyticsLogger() {
        return AppConfig.analytics;
    }

    /** Beacon (BLE) positioning runs where the device has Bluetooth Low Energy. */
    public boolean isBleMode() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** The notification the indoor location service runs in the foreground with. */
    @Override
    public Notification buildNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Indoor Location Service",
                NotificationManager.IMPORTANCE_HIGH));
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(DrawableRes.appIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableRes.appIcon))
                .setContentTitle(getString(StringIds.notificationTitle))
                .setContentText(getString(StringIds.notificationText))
                .setAutoCancel(false)
                .build();
    }

    /** This app shows no surveys. */
    @Override
    public SurveyConfig getSurveyConfig() {
        return null;
    }
}
