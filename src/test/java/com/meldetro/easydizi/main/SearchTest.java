/*
 * Drives the search screen: category lists, a category's results, typed and spoken search, the
 * history, choosing a route's start point, searching before the POI list has loaded, and keeping
 * results across recreation. Results are read from the RecyclerView of the SearchResultsFragment
 * found by its tag. Rows are read and tapped by the text of their second child. openSearch reaches
 * the screen through the main menu so the POIs are loaded first; names, tap, results and
 * openSearch are static so other tests can use them.
 */
package com.meldetro.easydizi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.content.GeoLocation;
import com.meldetro.dizinav.content.PointOfInterest;
import com.meldetro.souraski.R;

import app.data.PoiCache;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.config.AppConfig;
import search.SearchResultsFragment;
import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class SearchTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The names a list shows, as a person reads them. */
    public static ArrayList<String> names(RecyclerView list) {
        // A RecyclerView creates its row views only during layout, so the list is measured and
        // laid out in a 1000 by 10000 area before its children are read; rows beyond that height
        // would not be listed.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) list.getChildAt(i);
            // The name is taken to be the row's second child, a TextView; a row built otherwise
            // fails the cast.
            names.add(((TextView) item.getChildAt(1)).getText().toString());
        }
        return names;
    }

    static void tap(RecyclerView list, String name) {
        // Laying the list out first makes sure its rows exist before they are searched.
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) list.getChildAt(i);
            if (((TextView) item.getChildAt(1)).getText().toString().equals(name)) {
                item.performClick();
                return;
            }
        }
        // Failing names the missing row and lists the rows actually shown.
        throw new AssertionError(name + " not in " + names(list));
    }

    public static RecyclerView results(FragmentActivity screen) {
        SearchResultsFragment fragment = (SearchResultsFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(SearchResultsFragment.TAG);
        // Null while the fragment is absent or its view not yet created, which lets callers poll
        // until results appear.
        return fragment == null || fragment.getView() == null ? null : (RecyclerView) fragment.getView();
    }

    /** From the main menu's search button to the search screen, with the POIs loaded from the server. */
    public static ActivityController<SearchActivity> openSearch() throws Exception {
        // Built without an intent, unlike the menu in MainMenuTest.
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.search_button_text).performClick();
        // The menu opens search only after the POI list has loaded, so the test waits for the
        // started intent.
        assertTrue(MainLooper.runUntil(() -> shadowOf(menu).peekNextStartedActivity() != null));
        Intent search = shadowOf(menu).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, search).setup();
    }

    @Test
    public void categoriesTextAndVoiceFindPoisAndATapOpensItsDetails() throws Exception {
        // the places are named in Hebrew, the app's language until another is chosen
        ActivityController<SearchActivity> controller = openSearch();
        SearchActivity screen = controller.get();
        // The health category shows these five entries in this order.
        assertEquals(Arrays.asList(app.getString(R.string.a_e), app.getString(R.string.general_hospital),
                app.getString(R.string.lis_maternity_and_women), app.getString(R.string.dana_dwek),
                app.getString(R.string.rehabilitation_hospital)), names(screen.findViewById(R.id.health_cat_rv)));
        // The history is hidden while nothing has been opened.
        assertEquals(View.GONE, screen.findViewById(R.id.history_cv).getVisibility());

        // a category lists its POIs from the loaded list
        tap(screen.findViewById(R.id.other_cat_rv), app.getString(R.string.toilets));
        // A category tap shows results asynchronously, so the test waits for the fragment's list.
        assertTrue(MainLooper.runUntil(() -> results(screen) != null));
        assertEquals(Arrays.asList("שירותים"), names(results(screen)));
        // The header reads the search word, a space, and the category's name.
        assertEquals(app.getString(R.string.search) + " " + app.getString(R.string.toilets),
                ((TextView) screen.findViewById(R.id.search_category_tv)).getText().toString());
        // Back leaves the category's results before the typed search.
        screen.onBackPressed();

        // typed text is searched on the server once the typing pauses
        ((EditText) screen.findViewById(R.id.search_et)).setText("caf");
        // The text is searched only after typing pauses, so the test polls until the results show
        // the single match.
        assertTrue(MainLooper.runUntil(() -> results(screen) != null && names(results(screen)).equals(Arrays.asList("קפטריה"))));
        // The cancel icon appears once text is entered.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancel_search_iv).getVisibility());
        // an ampersand is part of the text searched
        ((EditText) screen.findViewById(R.id.search_et)).setText("A&E");
        assertTrue(MainLooper.runUntil(() -> results(screen) != null && names(results(screen)).equals(Arrays.asList("רפואה דחופה"))));

        // the spoken words become the search text
        screen.findViewById(R.id.voice_search_iv).performClick();
        // The voice icon starts speech recognition; its result is then fed back as if the
        // recognizer had answered.
        Intent recognize = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        shadowOf(screen).receiveResult(recognize, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("pharmacy"))));
        // The first recognized phrase becomes the search text and its one match is shown.
        assertTrue(MainLooper.runUntil(() -> names(results(screen)).equals(Arrays.asList("בית מרקחת"))));

        // a tap opens the POI's details and the POI joins the history
        tap(results(screen), "בית מרקחת");
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(POIDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the tapped POI's id as a string.
        assertEquals("104", details.getStringExtra("poiIDString"));
        // Pausing and resuming makes the screen show the history again, now holding the tapped
        // POI.
        controller.pause().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.history_cv).getVisibility());
        assertEquals(Arrays.asList("בית מרקחת"), names(screen.findViewById(R.id.history_cat_rv)));
    }

    @Test
    public void outsideTheVenueTheRouteStartsFromAChosenPoi() throws Exception {
        // Search is opened through the menu first, which loads the POI list.
        openSearch();
        // the last fix is far from the venue
        AppConfig.getNavigationController().setLastGeoLocation(new GeoLocation(35.2137, 31.7683, 0, 5));
        Activity details = PoiDetailsTest.openDetails("104");
        details.findViewById(R.id.navigate_iv).performClick();
        // Away from the venue, navigate asks for a start point instead of starting at once.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.select_start_point), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(MainLooper.runUntil(details::isFinishing));
        // The positive answer finishes the details screen and starts search to pick the start
        // point.
        Intent choose = shadowOf(details).getNextStartedActivity();

        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, choose).setup().get();
        // Opened with that intent, search shows the start-point prompt as its header.
        assertEquals(app.getString(R.string.enter_start_point),
                ((TextView) screen.findViewById(R.id.search_category_tv)).getText().toString());
        ((EditText) screen.findViewById(R.id.search_et)).setText("desk");
        assertTrue(MainLooper.runUntil(() -> results(screen) != null && names(results(screen)).equals(Arrays.asList("קבלה"))));
        tap(results(screen), "קבלה");
        // Tapping a result picks the start point, finishes the search and starts the map.
        assertTrue(MainLooper.runUntil(screen::isFinishing));
        Intent navigate = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), navigate.getComponent().getClassName());
        assertEquals("com.meldetro.dizinav.app.actions.ACTION_NAVIGATE", navigate.getAction());
        // The chosen POI becomes the source, and the earlier POI stays the destination; the flag
        // marks that the source came from search.
        PointOfInterest from = navigate.getParcelableExtra("extra_point_of_interest_source");
        assertEquals(101, from.id);
        assertEquals(34.7885229, from.longitude, 1e-9);
        assertEquals(104, ((PointOfInterest) navigate.getParcelableExtra("extra_point_of_interest_destination")).id);
        assertTrue(navigate.getBooleanExtra("extra_is_source_from_search", false));
    }

    @Test
    public void aSearchOpenedBeforeThePoisLoadedSearchesOnceTheyHave() throws Exception {
        // The shared POI cache is cleared so this search starts with nothing loaded.
        PoiCache.allPois = null;
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.search_et)).setText("caf");
        // Typing before the list exists only ends with the progress bar turning INVISIBLE.
        assertTrue(MainLooper.runUntil(() -> screen.findViewById(R.id.search_pb).getVisibility() == View.INVISIBLE));
        // a category's tap downloads the list, and the text is searched from then on
        tap(screen.findViewById(R.id.other_cat_rv), app.getString(R.string.toilets));
        // The category tap downloads the list into the cache.
        assertTrue(MainLooper.runUntil(() -> PoiCache.allPois != null));
        ((EditText) screen.findViewById(R.id.search_et)).setText("desk");
        // With the cache filled, typed text is searched normally.
        assertTrue(MainLooper.runUntil(() -> results(screen) != null && names(results(screen)).equals(Arrays.asList("קבלה"))));
    }

    @Test
    public void theResultsStayShownWhenTheScreenTurns() throws Exception {
        ActivityController<SearchActivity> controller = openSearch();
        SearchActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.search_et)).setText("caf");
        assertTrue(MainLooper.runUntil(() -> results(screen) != null && names(results(screen)).equals(Arrays.asList("קפטריה"))));
        // recreate replaces the activity as a configuration change would; the new instance must
        // still show the same result.
        assertEquals(Arrays.asList("קפטריה"), names(results(controller.recreate().get())));
    }
}
