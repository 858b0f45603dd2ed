/*
 * Settings screen that shows a preference fragment, applies the chosen app language, and mirrors
 * edited settings into typed preferences and static flags of the location service. While the
 * activity is resumed, it receives Bluetooth and Wi-Fi state broadcasts through a
 * ConnectivityReceiver and listens for changes to the default SharedPreferences. onPause undoes
 * both registrations, so it must stay balanced with onResume. Each change goes to
 * onSharedPreferenceChanged, which matches the key against string resources and writes the
 * converted value back through one editor that is applied at the end.
 */
package com.meldetro.dizinav.app;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.XmlIds;
import app.navigation.NavSettingEvent;

import app.config.AppConfig;

import com.meldetro.dizinav.comm.ConnectivityReceiver;
import com.meldetro.dizinav.service.IndoorLocationService;

import java.util.Locale;

import settings.AppPreferences;

public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    SharedPreferences preferences;
    /**
     * One receiver instance for the activity's lifetime, so onPause unregisters the same object
     * that onResume registered.
     */
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    public void setAppLocale(String localeName) {
        setAppLocale(getApplicationContext(), localeName);
    }

    /** Also how the app applies the stored choice when it starts. */
    public static void setAppLocale(Context context, String localeName) {
        // The name is checked before lowercasing, so only the exact string he is replaced by iw,
        // the older Java code for Hebrew.
        if(localeName.equals("he"))
            localeName = "iw";

        localeName = localeName.toLowerCase();

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = new Locale(localeName);
        config.setLocale(locale);
        // The layout direction follows the locale, so a right-to-left language mirrors the
        // layouts.
        config.setLayoutDirection(locale);
        // Applies to the application context's resources, not this activity's. The context
        // createConfigurationContext returns is not kept, so the resources are updated too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.createConfigurationContext(config);
            res.updateConfiguration(config, res.getDisplayMetrics());
        } else {
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        private final String tag = "LocationFragment";

        public SettingsFragment() {
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(XmlIds.settings, rootKey);

            // The extra settings are appended after the main ones only when AppConfig enables
            // them.
            if (AppConfig.showExtraSettings) {
                addPreferencesFromResource(XmlIds.extraSettings);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the root content view, so the fragment fills the whole activity.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();

        ConnectivityReceiver receiver = this.connectivityReceiver;
        this.unregisterReceiver(receiver);
        // The preferences are fetched again here instead of relying on the field that onResume
        // set.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both actions go to connectivityReceiver: Bluetooth adapter state changes and Wi-Fi
        // network state changes.
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.registerReceiver(this.connectivityReceiver, intentFilter);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Numeric settings arrive as strings and are rewritten as typed values under fixed key names.
     * An emptied field leaves its typed value as it was; a non-numeric string makes parseInt or
     * parseFloat throw. Only one branch can match a given key.
     */
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // getAll returns the raw stored value, so the check also works for boolean keys, which
        // never equal the empty string.
        if ("".equals(preferences.getAll().get(key))) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Writes a float under a separate literal key; for example, entering 21.5 stores 21.5f
        // under key_map_max_zoom_level.
        if (key.equals(this.getString(StringIds.keyMapMaxZoomLevel))) {
            float maxZoom = Float.parseFloat(preferences.getString(key, ""));
            editor.putFloat("key_map_max_zoom_level", maxZoom);
        }

        if (key.equals(this.getString(StringIds.keyHeadingsPerSecond))) {
            // For example, the string 5 becomes the int 5 under key_headings_per_second; the next
            // two branches work the same way.
            int headingsPerSec= Integer.parseInt(preferences.getString(key, ""));
            editor.putInt("key_headings_per_second", headingsPerSec);
        }

        if (key.equals(this.getString(StringIds.keyLocationsPerSecond))) {
            int locationsPerSec = Integer.parseInt(preferences.getString(key, ""));
            editor.putInt("key_locations_per_second", locationsPerSec);
        }

        if (key.equals(this.getString(StringIds.keyHeadingDirectionThreshold))) {
            int seconds = Integer.parseInt(preferences.getString(key, ""));
            editor.putInt("key_heading_direction_threshold_time_seconds", seconds);
        }

        // The boolean settings from here on are also copied into static fields of
        // IndoorLocationService. The default passed to getBoolean matters only for a missing key:
        // false for deadzones, true for the others.
        if (key.equals(this.getString(StringIds.keyUseDeadzones))) {
            boolean useDeadzones = preferences.getBoolean(key, false);
            editor.putBoolean("key_use_deadzones", useDeadzones);
            IndoorLocationService.useDeadzones = useDeadzones;
        }

        if (key.equals(this.getString(StringIds.keyUseSpecialHeadings))) {
            boolean useSpecialHeadings = preferences.getBoolean(key, true);
            editor.putBoolean("key_use_special_headings", useSpecialHeadings);
            IndoorLocationService.useSpecialHeadings = useSpecialHeadings;
        }

        if (key.equals(this.getString(StringIds.keyUseAxises))) {
            boolean useIndoorAtlasAxises = preferences.getBoolean(key, true);
            editor.putBoolean("key_use_axises", useIndoorAtlasAxises);
            IndoorLocationService.useAxises = useIndoorAtlasAxises;
        }

        if (key.equals(this.getString(StringIds.keySenionlabUseStaging))) {
            boolean useSenionlabStaging = preferences.getBoolean(key, true);
            editor.putBoolean("key_senionlab_use_staging", useSenionlabStaging);
            IndoorLocationService.useSenionlabStaging = useSenionlabStaging;
        }

        if (key.equals(this.getString(StringIds.keyShowNotifications))) {
            boolean isShowNotifications = preferences.getBoolean(key, true);
            // Stored under the enum's string form rather than under a resource key, and turning
            // the setting off is also logged.
            editor.putBoolean(AppPreferences.SettingKey.IS_SHOW_NOTIFICATIONS.toString(), isShowNotifications);
            if(!isShowNotifications)
                AppConfig.analytics.logEvent("Disabled geofence notifications");
        }

        if (key.equals(this.getString(StringIds.keyNavigationType))) {
            // The value is written back under the key it came from. Each of the three known values
            // logs its own event, and any other value logs nothing.
            String setting = preferences.getString(key, null);
            editor.putString(this.getString(StringIds.keyNavigationType), setting);

            if(setting.equals(this.getString(StringIds.navTypeAlwaysHandicap)))
                AppConfig.analytics.logEvent(NavSettingEvent.CHANGED_SETTING_ALWAYS_HANDICAP_NAV.toString());
            if(setting.equals(this.getString(StringIds.navTypeAlwaysRegular)))
                AppConfig.analytics.logEvent(NavSettingEvent.CHANGED_SETTING_ALWAYS_REGULAR_NAV.toString());
            if(setting.equals(this.getString(StringIds.navTypeAlwaysAsk)))
                AppConfig.analytics.logEvent(NavSettingEvent.CHANGED_SETTING_ALWAYS_ASK_NAV_TYPE.toString());
        }

        if(key.equals(this.getString(StringIds.keyLanguage))){
            // Defaults to iw, then applies the locale to the application context at once and shows
            // a dialog whose OK button only dismisses it.
            String selectedLanguage = preferences.getString(key, "iw");
            editor.putString(this.getString(StringIds.keyLanguage), selectedLanguage);

            setAppLocale(selectedLanguage);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, LayoutIds.dialogTheme);
            dialogBuilder.setMessage(StringIds.languageChangedMessage).setPositiveButton(StringIds.ok, (dialog, which) -> dismissDialog(dialog, which));
            dialogBuilder.show();
        }

        if (key.equals(this.getString(StringIds.keyNotifyDeadzone))) {
            // This branch and the next write the boolean back under the same resource key.
            boolean notifyDeadzone = preferences.getBoolean(key, true);
            editor.putBoolean(this.getString(StringIds.keyNotifyDeadzone), notifyDeadzone);
        }

        if (key.equals(this.getString(StringIds.keyNotifyGeofence))) {
            boolean notifyGeofence = preferences.getBoolean(key, true);
            editor.putBoolean(this.getString(StringIds.keyNotifyGeofence), notifyGeofence);
        }

        // All branches share one editor, and apply commits it asynchronously once at the end.
        editor.apply();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
