package com.meldetro.dizinav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.location.LocationManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.meldetro.dizinav.content.Axis;
import com.meldetro.dizinav.content.Coordinate2;
import com.meldetro.dizinav.content.Heading;
import com.meldetro.dizinav.content.MapLocation;
import com.meldetro.dizinav.service.GpsLocationService;
import com.meldetro.dizinav.service.IndoorLocationService;
import com.meldetro.easydizi.main.MainMenuActivity;
import com.meldetro.souraski.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import app.config.AppConfig;
import floorplan.FloorPlan;
import geo.GeoPoint;
import model.FloorId;
import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class MapActivityTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Application ctx;
    private MapActivity map;
    private MapFragment fragment;

    @Before
    public void locationOn() {
        ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The platform hands a bound local service's binder to the connection: Robolectric does not. */
    private void bindable(Service service) {
        Intent intent = new Intent(ctx, service.getClass());
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(ctx, service.getClass()), service.onBind(intent));
    }

    /** Opens the map from the intent given, with the services it starts; their building arrives once they are bound. */
    private void open(Intent intent) throws InterruptedException {
        ServiceController<IndoorLocationService> indoor = Robolectric.buildService(IndoorLocationService.class);
        bindable(indoor.get());
        bindable(Robolectric.buildService(GpsLocationService.class).create().get());
        map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        indoor.create();
        fragment = (MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        assertTrue(MainLooper.runUntil(() -> fragment.getBuildingInfo() != null));
    }

    /** An indoor fix and its heading, handed on as IndoorLocationService hands them to the map. */
    private void fix(double lat, double lng, int level) {
        FloorPlan plan = fragment.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(level)));
        Coordinate2 c = plan.toCoordinate(new GeoPoint(lat, lng, plan.getFloor()));
        AppConfig.getNavigationController().processLocation(null, "indoor", ctx, level,
                new MapLocation(new PointF((float) c.x, (float) c.y), level, (float) plan.getProximityRadius(), Axis.NONE));
        AppConfig.getNavigationController().updateHeading(new Heading(90), app.navigation.NavigationController.HeadingSource.IPS);
    }

    private String floorShown() {
        return ((TextView) map.findViewById(R.id.floorLabel)).getText().toString();
    }

    private boolean shows(String floor) throws InterruptedException {
        return MainLooper.runUntil(() -> floor.equals(floorShown()) && !map.findViewById(R.id.map_loading).isShown());
    }

    private void menu(int item) {
        map.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
    }

    @Test
    public void indoorMapFollowsTheUserAndTheFloorButtonsAndMenu() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.nav_button).performClick();
        open(shadowOf(menu).getNextStartedActivity());

        fix(32.08, 34.7885229, 0);  // at Reception
        assertTrue(shows("0"));
        assertTrue(new File(ctx.getFilesDir(), "map_0_north.jpg").length() > 0);

        map.findViewById(R.id.floor_menu_button).performClick();
        map.findViewById(R.id.floor_up2).performClick();
        assertTrue(shows("1"));
        map.findViewById(R.id.locate_me_button).performClick();
        assertTrue(shows("0"));

        menu(R.id.action_floor_up);
        assertTrue(shows("1"));
        menu(R.id.action_floor_down);
        assertTrue(shows("0"));
        menu(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }
}
