/*
 * Checks that PoiLoader reports an error through its listener and leaves PoiCache.allPois unset
 * when an entry of the received list lacks its categories.
 */
package app.poi;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.data.PoiCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoiLoaderTest {

    @Test
    public void aListWithAnEntryLackingItsCategoriesIsNotKeptAsTheCache() {
        List<Throwable> errors = new ArrayList<>();
        PoiLoader loader = new PoiLoader(RuntimeEnvironment.getApplication(), new BasePoiLoader.LoadListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable exception) {
                errors.add(exception);
            }
        });
        // The first entry is complete. The second has no categories or tags.
        loader.onDataReceived("[{\"englishName\": \"Pharmacy\", \"hebrewName\": \"בית מרקחת\", \"id\": \"104\", \"categories\": [\"17\"], \"tags\": []},"
                + " {\"englishName\": \"Reception\", \"hebrewName\": \"קבלה\", \"id\": \"101\"}]");
        // onError is called once and the cache stays null, so even the valid first entry is not
        // kept.
        assertEquals(1, errors.size());
        assertNull(PoiCache.allPois);
    }
}
