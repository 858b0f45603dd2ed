/*
 * Covers the settings and about screens. Choices made in SettingsActivity's list preferences land
 * in default shared preferences under the keys the app reads. The extra settings join the main
 * ones when AppConfig.showExtraSettings is set, and a language stored before the app starts is the
 * one in use. The about page loads from the served address and turns mailto links into send
 * intents. choose works a list preference the way a user does: it clicks it, then taps a row in
 * the dialog that opens. Because showExtraSettings is static and shared, the test that sets it
 * restores it in finally.
 */
package com.meldetro.dizinav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.meldetro.easydizi.main.POIDetailsActivity;
import com.meldetro.easydizi.main.SearchActivity;
import com.meldetro.easydizi.main.SearchTest;

import androidx.preference.EditTextPreference;
import app.config.AppConfig;
import static org.junit.Assert.assertNotNull;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class SettingsAboutTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the list, then taps the entry with this value, as a person does. */
    private static void choose(SettingsActivity screen, String key, String value) {
        // The preference fragment sits in android.R.id.content.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference list = fragment.findPreference(key);
        list.performClick();
        // Idling commits the dialog fragment's transaction, so it can be found under the androidx
        // preference dialog tag.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)
                ((androidx.fragment.app.DialogFragment) fragment.getParentFragmentManager()
                        .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        // The row comes from the value's index among the list's entry values. Tapping it assumes
        // the row for that index is a laid-out child of the dialog's list.
        int item = list.findIndexOfValue(value);
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChosenNavigationTypeAndLanguageAreStoredWhereTheAppReadsThem() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // The list is keyed by keyNavigationType, but the value is read back as "accessible" under
        // navigation_source_preference_key, the key the map checks.
        choose(screen, app.getString(R.string.keyNavigationType), app.getString(R.string.navTypeAlwaysHandicap));
        // MapFragment asks for the navigation mode unless this key holds another value than "ask"
        assertEquals("accessible", prefs.getString(app.getString(R.string.navigation_source_preference_key), null));

        // Choosing en stores pref_language and also switches the application's configuration at
        // once, followed by a dialog that tells the user.
        choose(screen, app.getString(R.string.keyLanguage), "en");
        assertEquals("en", prefs.getString("pref_language", null));
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.languageChangedMessage), shadowOf(told).getMessage().toString());

        // Bluetooth turned off on a device with Bluetooth LE while this screen is shown
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With the LE feature declared, a STATE_OFF broadcast while the screen is open brings up
        // the Bluetooth-off dialog.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.bluetoothOffMessage), shadowOf(told).getMessage().toString());
    }

    @Test
    public void theExtraSettingsJoinTheMainOnesAndAnEmptiedNumberKeepsItsValue() {
        // Set before the screen is built so its preferences include the extra ones. It is reset in
        // finally so later tests see the default.
        AppConfig.showExtraSettings = true;
        try {
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                    new Intent(app, SettingsActivity.class)).setup().get();
            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                    screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Language, a main setting, sits on the same screen as the extra zoom field.
            assertNotNull(fragment.findPreference(app.getString(R.string.keyLanguage)));
            EditTextPreference zoom = fragment.findPreference(app.getString(R.string.keyMapMaxZoomLevel));
            // The preference holds text, but the value is read back as a float under
            // key_map_max_zoom_level. Setting 6 and then an empty string leaves 6 stored, so an
            // emptied field stores neither zero nor the getFloat default.
            zoom.setText("6");
            zoom.setText("");
            assertEquals(6f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("key_map_max_zoom_level", 0), 0);
        } finally {
            AppConfig.showExtraSettings = false;
        }
    }

    /** The app on a Hebrew device, started again after English was chosen on the settings screen. */
    public static class EnglishChosen extends ManifestApplication {
        @Override
        public void onCreate() {
            // Written with commit before super.onCreate, so the stored language is already there
            // when the application starts.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_language", "en").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = EnglishChosen.class, qualifiers = "iw")
    public void theChosenLanguageIsTheAppsFromTheNextStart() throws Exception {
        // English wins over the Hebrew device because of the preference written at start.
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Activity details = Robolectric.buildActivity(POIDetailsActivity.class,
                new Intent(app, POIDetailsActivity.class).putExtra("poiIDString", "104")).setup().get();
        // POI 104's name is expected in English as "Pharmacy".
        assertTrue(MainLooper.runUntil(() -> "Pharmacy".equals(((TextView) details.findViewById(R.id.name_tv)).getText().toString())));

        // the search list names the same place in English
        SearchActivity search = SearchTest.openSearch().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("pharmacy");
        // The results can be null before the search ends, so they are checked first. The names
        // must be exactly one entry, "Pharmacy".
        assertTrue(MainLooper.runUntil(() -> SearchTest.results(search) != null
                && SearchTest.names(SearchTest.results(search)).equals(Arrays.asList("Pharmacy"))));
    }

    @Test
    public void aboutShowsTheServedPageAndMailsFromItsLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(app, AboutActivity.class)).setup().get();
        WebView page = about.findViewById(R.id.aboutWebView);
        // The page is the server's app-assets/about2.html.
        assertEquals(server.url() + "/app-assets/about2.html", shadowOf(page).getLastLoadedUrl());

        // Calls the page's WebViewClient directly, as a tapped link would. A mailto URL comes out
        // as an ACTION_SEND intent whose EXTRA_EMAIL first entry is the link's address.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@mail.example");
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ((CheckBox) about.findViewById(R.id.aboutCheckBox)).performClick();
        // Ticking the checkbox sets the static AboutActivity.checked flag.
        assertTrue(AboutActivity.checked);
    }
}
