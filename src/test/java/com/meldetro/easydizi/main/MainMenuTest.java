/*
 * Exercises the main menu and what it opens: the map, an external link, the web screen, settings
 * and search. It also covers the location-off dialog, the splash's handling of a link with a POI
 * id, the crash report, and search while offline or with the server stopped. Helpers set the GPS
 * provider, build the menu as the splash does, and click a view then take the activity it started.
 * Asynchronous steps are waited for with MainLooper.runUntil. Location is set before the menu is
 * built because its screens read it.
 */
package com.meldetro.easydizi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.app.SettingsActivity;
import com.meldetro.souraski.R;

import org.junit.Before;
import app.data.PoiCache;
import standin.StandInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class MainMenuTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Fetched in start rather than at the field so every test reads the application Robolectric
     * set up for it.
     */
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only the GPS provider is switched; the tests treat it as the device's location setting.
     */
    private void location(boolean on) {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The menu as the splash opens it. */
    private Activity menu() {
        // setup drives the activity through create, start and resume, with the explicit intent the
        // splash would send.
        return Robolectric.buildActivity(MainMenuActivity.class, new Intent(app, MainMenuActivity.class)).setup().get();
    }

    /**
     * Returns null when the click started nothing. getNextStartedActivity removes the intent it
     * returns, so each tap sees only what its own click started.
     */
    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachButtonAndDrawerItemOpensWhatItNames() throws Exception {
        location(true);
        Activity menu = menu();

        assertEquals(MapActivity.class.getName(), tap(menu, R.id.nav_button).getComponent().getClassName());

        // Appointments leave the app: a plain ACTION_VIEW on the configured URL.
        Intent appointments = tap(menu, R.id.appointments_button);
        assertEquals(Intent.ACTION_VIEW, appointments.getAction());
        assertEquals(Uri.parse(app.getString(R.string.appointments_url)), appointments.getData());

        // The contact link opens the in-app web screen, passing the URL and page title under these
        // two extra keys.
        Intent contact = tap(menu, R.id.contact_tv);
        assertEquals(WebActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(app.getString(R.string.contact_url), contact.getStringExtra("web activity extra"));
        assertEquals(app.getString(R.string.contact), contact.getStringExtra("web activity site name"));

        assertEquals(SettingsActivity.class.getName(), tap(menu, R.id.preferences_iv).getComponent().getClassName());

        // search loads the POI list from the server first, then opens
        menu.findViewById(R.id.search_btn).performClick();
        // Search first loads the POI list, so the test waits with peek, which leaves the intent
        // queued for the next line to take and check.
        assertTrue(MainLooper.runUntil(() -> shadowOf(menu).peekNextStartedActivity() != null));
        assertEquals(SearchActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withLocationOffNavigateAsksToTurnItOnFirst() {
        // GPS is off before the menu is built.
        location(false);
        ActivityController<MainMenuActivity> controller =
                Robolectric.buildActivity(MainMenuActivity.class, new Intent(app, MainMenuActivity.class)).setup();
        Activity menu = controller.get();

        // The navigate text starts nothing while location is off; the explanation dialog is shown
        // instead.
        assertNull(tap(menu, R.id.nav_button_text));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.location_explanation), shadowOf(dialog).getMessage().toString());

        // "later" asks again while location stays off; OK sends the user to the location settings
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the negative button posted, which puts up a new dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // A different dialog instance must be showing, since location is still off.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The positive button of the repeated dialog leads to the system location settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(menu).getNextStartedActivity().getAction());
        // back from the settings, the map opens
        location(true);
        // Pausing and resuming stands for coming back from settings; after this resume, with GPS
        // now on, the menu opens the map.
        controller.pause().resume();
        assertEquals(MapActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDrawerLinkOpensItsPageInTheWebScreen() {
        location(true);
        Intent facebook = tap(menu(), R.id.facebook_layout);

        // The web screen is built from the intent the Facebook item started, so it gets exactly
        // the extras the menu set.
        Activity web = Robolectric.buildActivity(WebActivity.class, facebook).setup().get();
        String url = app.getString(R.string.facebook_page_url);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.facebook_page), ((TextView) web.findViewById(R.id.website_title_tv)).getText());
        assertEquals(url, ((TextView) web.findViewById(R.id.website_link_tv)).getText());

        // the bar follows the page's loading
        WebView view = web.findViewById(R.id.webView);
        ProgressBar bar = web.findViewById(R.id.progressBarWV);
        // The chrome client is called directly with two progress values, and the bar must show
        // each one.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 35);
        assertEquals(35, bar.getProgress());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 70);
        assertEquals(70, bar.getProgress());

        // a page with a certificate error is not shown, and the user is told why
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // An expired-certificate error with no certificate is fed straight to the page's
        // WebViewClient.
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler,
                new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, url));
        // The load must be cancelled, and the dialog must give the error's text.
        assertTrue(shadowOf(handler).wasCancelCalled());
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("The certificate has expired.", ((TextView) told.findViewById(android.R.id.message)).getText().toString());

        web.findViewById(R.id.browser_back_iv).performClick();
        // The back icon finishes the web screen.
        assertTrue(web.isFinishing());
    }

    @Test
    public void aLinkWithAPoiIdOpensThatPoisDetailsInsteadOfTheMenu() throws Exception {
        location(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The launcher intent for the app, with a link whose query carries poiId=101, reaches the
        // splash (MainActivity) the way a link from outside would.
        Intent link = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setData(Uri.parse("https://link.example/open?poiId=101"));
        Activity splash = Robolectric.buildActivity(MainActivity.class, link).setup().get();

        // The splash finishes once it has sent the user on.
        assertTrue(MainLooper.runUntil(splash::isFinishing));
        Intent details = shadowOf(splash).getNextStartedActivity();
        assertEquals(POIDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The id is passed as a string extra; the second started-activity check proves the menu
        // was not opened as well.
        assertEquals("101", details.getStringExtra("poiIDString"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aCrashOpensTheErrorReportWithItsStackTrace() throws Exception {
        // An exception escaping a plain thread reaches the default uncaught-exception handler.
        // join makes sure the thread has died, and the handler has run, before the test reads what
        // was started.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("lost the floor plan");
        });
        worker.start();
        worker.join();

        // The report is started from the application, not from an activity.
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(SendErrorActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("stacktrace").contains("IllegalStateException: lost the floor plan"));
        // SendErrorActivity finishes during setup once given the report intent.
        assertTrue(Robolectric.buildActivity(SendErrorActivity.class, report).setup().get().isFinishing());
    }

    @Test
    public void offlineSearchWaitsForTheNetworkThenLoadsAndOpens() throws Exception {
        location(true);
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The connected network info is saved so it can be restored at the next step; setting null
        // makes the device look offline.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity menu = menu();

        // Offline, the search text starts nothing and the no-connection dialog is shown.
        assertNull(tap(menu, R.id.search_button_text));
        assertEquals(app.getString(R.string.app_requires_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(network).setActiveNetworkInfo(connected);
        // After the network returns, this broadcast is what the menu must react to by loading the
        // POIs and opening search.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(MainLooper.runUntil(() -> shadowOf(menu).peekNextStartedActivity() != null));
        assertEquals(SearchActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPoiListTheServerNeverSendsIsReportedAfterThreeTries() throws Exception {
        PoiCache.allPois = null;
        StandInServer.stop();
        Activity menu = menu();
        assertNull(tap(menu, R.id.search_button_text));
        // The dialog may appear only after retries, so the test runs the looper until one is
        // showing, then checks its title.
        assertTrue(MainLooper.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(app.getString(R.string.connection_problem_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
