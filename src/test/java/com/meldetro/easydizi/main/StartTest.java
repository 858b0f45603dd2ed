/*
 * Robolectric tests of the splash, which is started as MainActivity with the launcher intent.
 * Before each test GPS is enabled, so the tests differ only in the location permission. With the
 * permission granted, the splash stores the server's settings in the default SharedPreferences,
 * finishes, and starts the main menu exactly once. Without it, the splash shows an explanation
 * dialog; an all-denied result starts nothing, and only a granted result opens the menu.
 */
package com.meldetro.easydizi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.meldetro.souraski.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class StartTest {

    /**
     * A fresh server for each test answers the splash's settings request.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Application app;

    @Before
    public void locationOn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds MainActivity by name but with the launcher intent, and runs it through create, start
     * and resume.
     */
    private Activity launch() {
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    @Test
    public void theSplashOpensTheMainMenuOnceWithTheServedSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // The wait needs both the finish and a stored setting, so the checks below see the
        // settings the splash wrote and not just its finishing.
        assertTrue(MainLooper.runUntil(() -> splash.isFinishing() && prefs.contains("GEOFENCE_DWELLTIME")));
        // as the stand-in's settings (stubs/server/data/app/settings.json) say
        assertEquals(30000, prefs.getInt("GEOFENCE_DWELLTIME", 0));
        // The default passed here is true, so a false result can only come from a value the splash
        // stored.
        assertFalse(prefs.getBoolean("IS_WELCOME_MESSAGE", true));
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // A second call returning null proves the splash started the menu only once.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Activity screen = Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get();
        // isShown also needs every ancestor to be visible and attached, so this checks that the
        // menu's layout is actually displayed.
        assertTrue(screen.findViewById(R.id.search_button_text).isShown());
    }

    @Test
    public void withoutThePermissionTheSplashExplainsAndOnlyAGrantOpensTheMenu() throws Exception {
        Activity splash = launch();

        // The dialog only appears once the main looper has run the splash's posted work, hence the
        // wait.
        assertTrue(MainLooper.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permissions_explanation), shadowOf(dialog).getMessage().toString());
        // While the dialog is open, the splash has started nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clicking the positive button makes the splash request the permissions. Robolectric
        // records that request, and the system prompt it opens, after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The prompt's intent is drained here, so the null check below tests only whether the
        // splash itself opened something.
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt

        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // An all-denied result must leave the splash without starting any activity.
        splash.onRequestPermissionsResult(101, asked, denied);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // new int[n] is all zeros and PERMISSION_GRANTED is 0, so this passes an all-granted
        // result, which has to start the main menu.
        splash.onRequestPermissionsResult(101, asked, new int[asked.length]);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
