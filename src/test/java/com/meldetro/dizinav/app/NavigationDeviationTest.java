/*
 * Checks two flows of indoor navigation on the map screen, using the data served through
 * StandInServerRule: leaving the route, and stopping after a long navigation. Each test starts
 * with navigateFromReception. That helper opens POI 106's details, goes on to the map, places the
 * user with an indoor fix, picks the regular mode and waits for the 140 m route. From then on,
 * positions reach the map only through fix. fix pushes a position and heading into the navigation
 * controller shared through AppConfig, then idles the main looper so the map reacts before the
 * next step.
 */
package com.meldetro.dizinav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PointF;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.meldetro.dizinav.content.Axis;
import com.meldetro.dizinav.content.Coordinate;
import com.meldetro.dizinav.content.GeoLocation;
import com.meldetro.dizinav.content.Heading;
import com.meldetro.dizinav.content.MapLocation;
import com.meldetro.dizinav.service.IndoorLocationService;
import com.meldetro.easydizi.main.POIDetailsActivity;
import com.meldetro.souraski.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import app.config.AppConfig;
import app.navigation.ui.ConfirmDialog;
import app.navigation.ui.NavModeDialog;
import app.navigation.ui.RatingDialog;
import floorplan.FloorPlan;
import geo.GeoPoint;
import model.FloorId;
import testsupport.MainLooper;
import testsupport.Platform;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class NavigationDeviationTest {

    /**
     * The routes and distances asserted below, 140 and 95, come from what this rule serves.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Application ctx;
    private MapActivity map;
    private MapFragment fragment;

    @Before
    public void locationOn() {
        ctx = RuntimeEnvironment.getApplication();
        // Runs before each test: the GPS provider is enabled and the location and Bluetooth
        // permissions are granted, so the map opens with location available.
        shadowOf(ctx.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** From the details of the Imaging Institute to its route on the map, started at Reception. */
    private void navigateFromReception() throws InterruptedException {
        Activity details = Robolectric.buildActivity(POIDetailsActivity.class,
                new Intent(ctx, POIDetailsActivity.class).putExtra("poiIDString", "106")).setup().get();
        // The details screen fills in its POI later, so the navigate button is tapped only once
        // the name shows.
        assertTrue(MainLooper.runUntil(() -> ((TextView) details.findViewById(R.id.name_tv)).length() > 0));
        details.findViewById(R.id.navigate_iv).performClick();
        // The map is opened from the intent that the navigate button started.
        map = Platform.openMap(shadowOf(details).getNextStartedActivity()).get();
        fragment = (MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        // Reception on floor 0 places the user, and the mode dialog is then waited for in the map
        // fragment's child manager.
        fix(32.08, 34.7885229, 0);
        assertTrue(MainLooper.runUntil(() -> fragment.getChildFragmentManager().findFragmentByTag(NavModeDialog.TAG) != null));
        ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(NavModeDialog.TAG)).getDialog()
                .findViewById(R.id.regularNavLayout).performClick();
        // A distance of 140 shows that the route from Reception has loaded.
        assertTrue(MainLooper.runUntil(() -> "140".equals(text(R.id.idDistanceText))));
    }

    /** An indoor fix, handed on as IndoorLocationService hands it to the map, after the second the map waits between fixes. */
    private void fix(double lat, double lng, int level) throws InterruptedException {
        // Real time, not looper time: the sleep lets each fix be more than a second after the one
        // before it.
        Thread.sleep(1100);
        // The level number, as a string, names the floor plan. That plan turns latitude and
        // longitude into its own map coordinates, so the level must be one the building has.
        FloorPlan plan = fragment.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(level)));
        Coordinate c = plan.toCoordinate(new GeoPoint(lat, lng, plan.getFloor()));
        // GeoLocation takes longitude before latitude, the reverse of this method's parameters.
        AppConfig.getNavigationController().setLastGeoLocation(new GeoLocation(lng, lat, level, 2));
        // The map point carries the floor plan's proximity radius and no axis.
        AppConfig.getNavigationController().processLocation(null, "indoor", ctx, level,
                new MapLocation(new PointF((float) c.x, (float) c.y), level, (float) plan.getProximityRadius(), Axis.NONE));
        // Every fix comes with the same heading of 90, from the indoor positioning source.
        AppConfig.getNavigationController().updateHeading(new Heading(90), app.navigation.NavigationController.HeadingSource.IPS);
        // Lets the map handle the fix before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void leavingTheRouteOffersARecalculationThatLoadsANewRoute() throws Exception {
        navigateFromReception();

        // 20 m east of the route's corridor, long enough for a deviation
        for (int i = 0; i < 3; i++) {
            // Each pass is a fix at the same off-route point, over a second after the one before.
            fix(32.08, 34.789, 0);
        }
        // Six seconds of looper time go by while the user stays off the route. One more fix then
        // lets the detail panel appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fix(32.08, 34.789, 0);
        assertTrue(MainLooper.runUntil(() -> map.findViewById(R.id.idDetailPanel).isShown()));

        // Tapping the panel asks for a new route. The wait stops at a distance that is neither 140
        // nor empty, since the old or empty value can show while the new route loads.
        map.findViewById(R.id.idDetailPanel).performClick();
        assertTrue(MainLooper.runUntil(() -> !"140".equals(text(R.id.idDistanceText)) && text(R.id.idDistanceText).length() > 0));
        // 95 is the new route's distance, by the stairs.
        assertEquals("95", text(R.id.idDistanceText));  // the stand-in's route from there: by the stairs
        // no floor change after it: under Robolectric's legacy graphics Path.isEmpty() stays false after reset(),
        // so IndoorMapView.drawRoute would not project the new route on a redrawn floor (native graphics draw it)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void stoppingAfterMoreThanThirtySecondsOfNavigationAsksForARatingAtMostEveryTwelveHours() throws Exception {
        navigateFromReception();
        // 31 seconds of looper time puts this navigation past thirty seconds before it is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        // at the Imaging Institute for more than the three seconds arrival takes
        fix(32.0797754, 34.789212, 1);
        // The second fix, four seconds after the first, satisfies the three seconds that arrival
        // takes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        fix(32.0797754, 34.789212, 1);
        // The arrival confirmation is dismissed so that the stop from the menu is what shows the
        // rating.
        assertTrue(MainLooper.runUntil(() -> map.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG) != null));
        ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG)).dismiss();

        // Stopping after more than thirty seconds of navigation shows the rating dialog.
        menu(R.id.action_stop);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rating = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(RatingDialog.TAG);
        assertTrue(rating.getDialog().isShowing());
        rating.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        menu(R.id.action_stop);  // again within twelve hours: no rating asked
        shadowOf(Looper.getMainLooper()).idle();
        // After the dismiss, no rating fragment is added by the second stop.
        assertNull(map.getSupportFragmentManager().findFragmentByTag(RatingDialog.TAG));
    }

    /**
     * Opens the map's popup menu and runs one item. The assertion fails when the menu does not
     * handle that id.
     */
    private void menu(int item) {
        map.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
    }
}
