/*
 * Tests the search ordering and category filtering in PoiUtils, and the stored history of viewed
 * POI ids. Searches return RxJava observables, read here with toBlocking().single(). The history
 * is kept through the Context, so the history test adds ids and reads them back in the same run.
 */
package app.poi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.model.Poi;
import app.model.PoiCategory;
import testsupport.ManifestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class PoiUtilsTest {

    private static Poi poi(String id, String name, String category, String... tags) {
        // Each POI gets exactly one category and the given tags.
        return new Poi(id, name).setCategories(Collections.singletonList(category)).setTags(Arrays.asList(tags));
    }

    private static List<String> names(List<Poi> pois) {
        List<String> names = new ArrayList<>();
        for (Poi p : pois) {
            names.add(p.getName());
        }
        return names;
    }

    @Test
    public void namesStartingWithTheQueryComeFirstThenNamesThenTagsContainingIt() {
        List<Poi> pois = Arrays.asList(poi("1", "Main Cafe", "52"), poi("2", "Cafeteria", "52", "food"),
                poi("3", "Kiosk", "52", " Caffe "), poi("4", "Pharmacy", "17", "drugs"), poi("5", "Gift shop", "17"));

        // Tracing "CAF", case is ignored: Cafeteria starts with it, Main Cafe only contains it,
        // and Kiosk matches through its tag " Caffe ". Pharmacy and Gift shop match nothing.
        assertEquals(Arrays.asList("Cafeteria", "Main Cafe", "Kiosk"),
                names(PoiUtils.searchByName(pois, "CAF").toBlocking().single()));
        // a category's list: its POIs once each, then narrowed by the query
        PoiCategory misc = new PoiCategory("17", "Misc", null);
        assertEquals(Arrays.asList("Pharmacy", "Gift shop"),
                names(PoiUtils.filterByCategoryAndQuery(pois, misc, "").toBlocking().single()));
        // "drug" matches Pharmacy's tag "drugs", and Gift shop, which has no tags, drops out.
        assertEquals(Arrays.asList("Pharmacy"),
                names(PoiUtils.filterByCategoryAndQuery(pois, misc, "drug").toBlocking().single()));
    }

    @Test
    public void theHistoryKeepsTheFourNewestOnceEachAndListsThemNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty POI list gives null, not an empty list.
        assertNull(PoiUtils.filterHistory(context, Collections.emptyList()));
        for (String id : new String[] {"1", "2", "3", "2", "4", "5"}) {
            PoiUtils.addToHistory(id, context);
        }
        // Adding 1, 2, 3, 2, 4, 5 keeps four distinct ids. The repeated 2 is not moved up, so 2
        // ranks by its first addition and 1 falls out.
        assertArrayEquals(new String[] {"5", "4", "3", "2"}, PoiUtils.getHistory(context));

        List<Poi> pois = Arrays.asList(poi("1", "Main Cafe", "52"), poi("2", "Cafeteria", "52"), poi("5", "Kiosk", "52"));
        // Only POIs whose ids are in the history are listed, in history order, so 5 comes before 2
        // and 1 is absent.
        assertEquals(Arrays.asList("Kiosk", "Cafeteria"), names(PoiUtils.filterHistory(context, pois)));
    }
}
