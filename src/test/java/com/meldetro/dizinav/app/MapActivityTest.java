package com.meldetro.dizinav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.dizinav.content.Axis;
import com.meldetro.dizinav.content.Coordinate;
import com.meldetro.dizinav.content.GeoLocation;
import com.meldetro.dizinav.content.Heading;
import com.meldetro.dizinav.content.MapLocation;
import com.meldetro.dizinav.content.navigation.NavigationSoundPlayer;
import com.meldetro.dizinav.service.IndoorLocationService;
import com.meldetro.easydizi.main.MainMenuActivity;
import com.meldetro.easydizi.main.POIDetailsActivity;
import com.meldetro.easydizi.main.SearchActivity;
import com.meldetro.souraski.R;

import org.junit.Before;
import standin.StandInServer;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import app.config.AppConfig;
import app.navigation.LocationUtils;
import app.navigation.ui.ConfirmDialog;
import app.navigation.ui.FloorDiffDialog;
import app.navigation.ui.NavModeDialog;
import floorplan.FloorPlan;
import geo.GeoPoint;
import model.FloorId;
import testsupport.MainLooper;
import testsupport.Platform;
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
    private ActivityController<MapActivity> opened;

    @Before
    public void locationOn() {
        ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Opens the map from the intent given, with the services it starts; their building arrives once they are bound. */
    private void open(Intent intent) throws InterruptedException {
        opened = Platform.openMap(intent);
        map = opened.get();
        fragment = (MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
    }

    /** An indoor fix and its heading, handed on as IndoorLocationService hands them to the map. */
    private void fix(double lat, double lng, int level) {
        FloorPlan plan = fragment.indoorService.getBuildingInfo().getFloorPlan(new FloorId(String.valueOf(level)));
        Coordinate c = plan.toCoordinate(new GeoPoint(lat, lng, plan.getFloor()));
        AppConfig.getNavigationController().setLastGeoLocation(new GeoLocation(lng, lat, level, 2));
        AppConfig.getNavigationController().processLocation(null, "indoor", ctx, level,
                new MapLocation(new PointF((float) c.x, (float) c.y), level, (float) plan.getProximityRadius(), Axis.NONE));
        AppConfig.getNavigationController().updateHeading(new Heading(90), app.navigation.NavigationController.HeadingSource.IPS);
    }

    /** A GPS fix on the campus map (level 99), placed as the GPS service places it. */
    private MapLocation campus(double lat, double lng) {
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(lat);
        gps.setLongitude(lng);
        return LocationUtils.resolveLocation(gps, ctx, 99, true);
    }

    private String floorShown() {
        return ((TextView) map.findViewById(R.id.floorLabel)).getText().toString();
    }

    /** The map as the display draws it, once a frame (the map view decodes its plan when it is drawn). */
    private ShadowCanvas frame() {
        View view = map.findViewById(R.id.map_map);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** The floor named and its plan (the served image map_{floor}_...) drawn in two frames running, one a step. */
    private boolean shows(String floor) throws InterruptedException {
        int[] frames = {0};
        return MainLooper.runUntil(() -> (frames[0] = frame().getDescription().contains("map_" + floor + "_")
                && floor.equals(floorShown()) && !map.findViewById(R.id.map_loading).isShown() ? frames[0] + 1 : 0) > 1);
    }

    /** From a POI's details to the map, where a fix places the user and the mode of the route is asked. */
    private void askMode(String poiId, double lat, double lng, int level) throws InterruptedException {
        Activity details = Robolectric.buildActivity(POIDetailsActivity.class,
                new Intent(ctx, POIDetailsActivity.class).putExtra("poiIDString", poiId)).setup().get();
        assertTrue(MainLooper.runUntil(() -> ((TextView) details.findViewById(R.id.name_tv)).length() > 0));
        details.findViewById(R.id.navigate_iv).performClick();
        open(shadowOf(details).getNextStartedActivity());
        fix(lat, lng, level);
        assertTrue(MainLooper.runUntil(() -> fragment.getChildFragmentManager().findFragmentByTag(NavModeDialog.TAG) != null));
    }

    /** The regular mode picked in the dialog asking for it. */
    private void regularMode() {
        ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(NavModeDialog.TAG)).getDialog()
                .findViewById(R.id.regularNavLayout).performClick();
    }

    /** From a POI's details to its route on the map, from where a fix places the user. */
    private void navigate(String poiId, double lat, double lng, int level) throws InterruptedException {
        askMode(poiId, lat, lng, level);
        regularMode();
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
        menu(R.id.action_floor_up);  // the campus map (level 99) before any fix: no floor above it
        // GPS fixes about 3 m apart there are near enough for the dot to glide from one to the other
        assertTrue(fragment.isNearby(campus(32.08, 34.7885), campus(32.08, 34.78853)));

        fix(32.0797754, 34.789212, 1);  // at the Imaging Institute
        assertTrue(shows("1"));
        fix(32.08, 34.7885229, 0);  // down at Reception: floor 0 is named at once
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", floorShown());
        // the scans go on placing the user there: floor 0's plan is shown once downloaded
        assertTrue(MainLooper.runUntil(() -> {
            fix(32.08, 34.7885229, 0);
            return frame().getDescription().contains("map_0_");
        }));
        assertTrue(shows("0"));
        assertTrue(frame().hasDrawnCircle());  // the user's dot

        map.findViewById(R.id.floor_menu_button).performClick();
        map.findViewById(R.id.floor_up2).performClick();
        assertTrue(shows("1"));
        map.findViewById(R.id.locate_me_button).performClick();
        assertTrue(shows("0"));

        menu(R.id.action_floor_up);
        assertTrue(shows("1"));
        menu(R.id.action_floor_down);
        assertTrue(shows("0"));
        map.findViewById(R.id.floorToggleButton).performClick();  // the floor picker's rows: 0 and 1
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView floors = map.findViewById(R.id.floorList);
        for (int i = 0; i < floors.getChildCount(); i++) {
            if ("1".equals(((TextView) floors.getChildAt(i)).getText().toString())) floors.getChildAt(i).performClick();
        }
        assertTrue(shows("1"));
        menu(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMapOpenedAfterTheServiceLoadedTheBuildingTakesIt() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        IndoorLocationService indoor = Platform.runStarted(IndoorLocationService.class, shadowOf(ctx).getNextStartedService()).get();
        assertTrue(MainLooper.runUntil(() -> ((IndoorLocationService.LocalBinder) indoor.onBind(null)).isReady()));
        menu.findViewById(R.id.nav_button).performClick();
        map = Platform.openMap(shadowOf(menu).getNextStartedActivity(), indoor).get();
        fragment = (MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        fix(32.08, 34.7885229, 0);
        assertTrue(shows("0"));
    }

    @Test
    public void navigationToAPoiLoadsTheRouteAndItsNarrationAndConfirmsTheArrival() throws Exception {
        navigate("106", 32.08, 34.7885229, 0);  // to the Imaging Institute from Reception
        // the stand-in's route: 140 m, by the elevator to floor 1
        assertTrue(MainLooper.runUntil(() -> "140".equals(text(R.id.idDistanceText))));
        assertEquals("Go straight", text(R.id.idInstructionText));
        // from Reception, in the west wing, to the east wing
        assertEquals("Go up 1 floor to floor 1, on the other side of the building.", ((TextView) ((DialogFragment) map.getSupportFragmentManager()
                .findFragmentByTag(FloorDiffDialog.TAG)).getDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(MainLooper.runUntil(() -> new File(ctx.getDir("sound", 0), "he/turn_left.mp3").length() > 0));
        map.findViewById(R.id.idNavigationBar).performClick();
        RecyclerView steps = map.findViewById(R.id.idPointList);
        assertTrue(steps.isShown());
        assertEquals(8, steps.getAdapter().getItemCount());  // the route's points shown in the list
        // the sound button turns the narration off, and on again
        map.findViewById(R.id.idSoundButton).performClick();
        assertTrue(!NavigationSoundPlayer.getInstance(map).isEnabled());
        map.findViewById(R.id.idSoundButton).performClick();
        assertTrue(NavigationSoundPlayer.getInstance(map).isEnabled());

        // at the Imaging Institute for more than the three seconds arrival takes
        fix(32.0797754, 34.789212, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(1100);  // the map hands fixes on to the navigation once a second of wall-clock time
        fix(32.0797754, 34.789212, 1);
        assertTrue(MainLooper.runUntil(() -> map.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG) != null));
    }

    @Test
    public void theModeDialogRecreatedWithTheScreenStillStartsTheRoute() throws Exception {
        askMode("106", 32.08, 34.7885229, 0);
        map = opened.recreate().get();  // the screen turns while the dialog asks
        fragment = (MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        regularMode();
        assertTrue(MainLooper.runUntil(() -> "140".equals(text(R.id.idDistanceText))));
    }

    @Test
    public void aBuildingTheServerNeverSendsIsReported() throws Exception {
        StandInServer.stop();
        ServiceController<IndoorLocationService> indoor = Robolectric.buildService(IndoorLocationService.class);
        map = Platform.openMap(new Intent(ctx, MapActivity.class), indoor.get()).get();
        indoor.create();
        assertTrue(MainLooper.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ctx.getString(R.string.general_indoor_error).equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
    }

    @Test
    public void aRouteShowsThePlanOfTheFloorShownAndItsPartThere() throws Exception {
        // the ground floor's plan is stored at the served version, the first floor's is not
        Files.copy(Paths.get("stubs/server/data/files/maps/map_0_north.jpg"), new File(ctx.getFilesDir(), "map_0_north.jpg").toPath());
        ctx.getSharedPreferences("mapPrefs", 0).edit().putInt("map_0_north.jpg", 2).commit();
        navigate("107", 32.0802246, 34.789, 0);  // to Lis Maternity Ward (floor 1) from the Pharmacy (floor 0)
        assertTrue(MainLooper.runUntil(() -> text(R.id.idDistanceText).length() > 0));
        assertTrue(MainLooper.runUntil(() -> new File(ctx.getFilesDir(), "map_1_north.jpg").exists()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // a download is handed on after a second
        assertTrue(shows("0"));

        ShadowCanvas drawn = frame();  // the route's part on floor 0, drawn from the user's dot
        RectF line = new RectF();
        drawn.getDrawnPath(0).computeBounds(line, true);
        assertTrue(line.width() + line.height() > 0);
        line.inset(-1, -1);
        assertTrue(line.contains(drawn.getDrawnCircle(0).centerX, drawn.getDrawnCircle(0).centerY));
    }

    @Test
    public void aStoreLinkOpensItsPoiOnceAndNotOnEveryReturn() throws Exception {
        ActivityController<MapActivity> opened = Platform.openMap(new Intent(ctx, MapActivity.class).putExtra("intentSchemaURL",
                AppConfig.getConfig().getSchemaBaseUrl() + "store?" + AppConfig.getConfig().getPoiIdKey() + "=104"));
        assertEquals(POIDetailsActivity.class.getName(), shadowOf(opened.get()).getNextStartedActivity().getComponent().getClassName());
        opened.pause().stop().restart().start().resume();  // back from the store's screen
        assertNull(shadowOf(opened.get()).getNextStartedActivity());
    }

    @Test
    public void showOnMapFromThePoisDetailsOpensAMapAtThePoi() throws Exception {
        Activity details = Robolectric.buildActivity(POIDetailsActivity.class,
                new Intent(ctx, POIDetailsActivity.class).putExtra("poiIDString", "104")).setup().get();
        assertTrue(MainLooper.runUntil(() -> ((TextView) details.findViewById(R.id.name_tv)).length() > 0));
        details.findViewById(R.id.locate_button).performClick();
        open(shadowOf(details).getNextStartedActivity());
        assertTrue(shows("0"));  // the Pharmacy's floor, with no location known
    }

    @Test
    public void aStoredMapOlderThanTheServersVersionIsDownloadedAgain() throws Exception {
        // the stand-in lists level 0 at version 2 (stubs/server/data/app/map_versions.json); the stored copy is older
        File stored = new File(ctx.getFilesDir(), "map_0_north.jpg");
        Files.copy(Paths.get("stubs/server/data/files/maps/map_1_north.jpg"), stored.toPath());
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/files/maps/map_0_north.jpg"));
        open(new Intent(ctx, MapActivity.class));

        fix(32.08, 34.7885229, 0);
        assertTrue(MainLooper.runUntil(() -> Arrays.equals(served, read(stored))));
        assertTrue(shows("0"));
        assertTrue(MainLooper.runUntil(() -> ctx.getSharedPreferences("mapPrefs", 0).getInt("map_0_north.jpg", 1) == 2));
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }
}
