/*
 * Checks the POI details screen, which loads one POI by the id string it is given and shows it
 * once its loader view is hidden. The tests read the text fields, follow each button's intent,
 * destroy the screen before the answer arrives, walk through the phone-call permission request,
 * and open an id the server does not know. openDetails and text are static and package-visible so
 * that SearchTest can reuse them.
 */
package com.meldetro.easydizi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.content.PointOfInterest;
import com.meldetro.souraski.R;

import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertFalse;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class PoiDetailsTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** The details screen as the search opens it for a tapped POI, once the server's answer is shown. */
    static Activity openDetails(String poiId) throws Exception {
        // The id travels as the string extra poiIDString, as the search screen sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), POIDetailsActivity.class).putExtra("poiIDString", poiId);
        Activity screen = Robolectric.buildActivity(POIDetailsActivity.class, intent).setup().get();
        // The loader view turning GONE is taken as the sign that the server's answer is bound to
        // the screen.
        assertTrue(MainLooper.runUntil(() -> screen.findViewById(R.id.loader_rl).getVisibility() == View.GONE));
        return screen;
    }

    static String text(Activity screen, int id) {
        // Only views that are TextViews may be passed; anything else fails the cast.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsFromTheServerAndTheirButtons() throws Exception {
        // With CALL_PHONE already granted, the phone button calls straight away instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity screen = openDetails("104");
        // in Hebrew, the app's language until another is chosen
        assertEquals("\u05d1\u05d9\u05ea \u05de\u05e8\u05e7\u05d7\u05ea", text(screen, R.id.name_tv));
        assertEquals("Main Building", text(screen, R.id.building_tv));
        assertEquals("Ground floor", text(screen, R.id.floor_tv));
        assertEquals("Outpatient services", text(screen, R.id.ward_tv));
        assertEquals("Sun-Thu 08:00-19:00", text(screen, R.id.open_days_tv));
        assertTrue(text(screen, R.id.description_text).startsWith("Outpatient pharmacy."));

        // The more link hides itself and the description grows to its full text.
        screen.findViewById(R.id.more_tv).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.more_tv).getVisibility());
        assertTrue(text(screen, R.id.description_text).contains("health fund card"));

        // ACTION_CALL needs CALL_PHONE; the number is the POI's own.
        screen.findViewById(R.id.phone_button).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:03-6974444", call.getData().toString());

        // The website opens in the in-app web screen, with the POI's displayed name as the page
        // title.
        screen.findViewById(R.id.website_button_text).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://content.example/pharmacy.html", web.getStringExtra("web activity extra"));
        assertEquals(text(screen, R.id.name_tv), web.getStringExtra("web activity site name"));

        // Locate sends the whole POI, parcelled, to the map under the SHOW_ON_MAP action.
        screen.findViewById(R.id.locate_button).performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("com.meldetro.dizinav.app.actions.SHOW_ON_MAP", show.getAction());
        PointOfInterest shown = show.getParcelableExtra("extra_point_of_interest_destination");
        assertEquals(104, shown.id);
        assertEquals(32.0802246, shown.latitude, 1e-9);

        // with no location known the route starts from where the map finds the user
        screen.findViewById(R.id.navigate_iv).performClick();
        // The navigate intent has no source POI, and the details screen finishes after sending it.
        Intent navigate = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.meldetro.dizinav.app.actions.ACTION_NAVIGATE", navigate.getAction());
        assertEquals(104, ((PointOfInterest) navigate.getParcelableExtra("extra_point_of_interest_destination")).id);
        assertNull(navigate.getParcelableExtra("extra_point_of_interest_source"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void detailsArrivingAfterTheScreenWentAreNotBound() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), POIDetailsActivity.class).putExtra("poiIDString", "104");
        // Only create runs, and the screen is destroyed before the server can answer.
        ActivityController<POIDetailsActivity> opened = Robolectric.buildActivity(POIDetailsActivity.class, intent).create();
        opened.destroy();
        // neither the details nor a failure to bind them to the screen that went
        assertFalse(MainLooper.runUntil(() -> text(opened.get(), R.id.name_tv).length() > 0 || ShadowToast.shownToastCount() > 0));
    }

    @Test
    public void theCallWaitsForItsPermissionAndAnUnknownPoiIsReported() throws Exception {
        // This test grants no CALL_PHONE, so the call has to wait for the permission.
        Activity screen = openDetails("101");
        screen.findViewById(R.id.phone_button_text).performClick();
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, and the requested permission is CALL_PHONE.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered by hand with request code 888 and a granted result, after which
        // the call starts.
        screen.onRequestPermissionsResult(888, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:03-6971111", shadowOf(screen).getNextStartedActivity().getData().toString());

        // Id 999 is unknown to the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), POIDetailsActivity.class).putExtra("poiIDString", "999");
        Activity unknown = Robolectric.buildActivity(POIDetailsActivity.class, intent).setup().get();
        // The failure shows a toast starting with this text, and the loader stays visible because
        // nothing was bound.
        assertTrue(MainLooper.runUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Cannot get data from a server.")));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.loader_rl).getVisibility());
        // with no POI shown its buttons do nothing
        for (int id : new int[] {R.id.more_tv, R.id.phone_button, R.id.website_button, R.id.locate_button, R.id.navigate_iv}) {
            // Each button is clicked with no POI loaded; afterwards nothing may have been started
            // and the screen must not finish.
            unknown.findViewById(id).performClick();
        }
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertTrue(!unknown.isFinishing());
    }
}
