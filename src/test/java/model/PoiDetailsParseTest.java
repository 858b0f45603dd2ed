package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.ManifestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class PoiDetailsParseTest {

    @Test
    public void theServersPoiGivesItsFirstEntranceAndTextsOrNothingWhenUnreadable() {
        Context context = RuntimeEnvironment.getApplication();
        PoiDetails poi = PoiDetails.parse("{\"id\":\"104\",\"name\":\"Pharmacy\",\"englishName\":\"Pharmacy\","
                + "\"logoUrl\":\"http://cdn.example/p.png\",\"phone\":\"03-6974444\",\"floor\":null,"
                + "\"entrances\":[{\"longitude\":34.789,\"latitude\":32.08,\"level\":1},{\"longitude\":1,\"latitude\":2,\"level\":3}]}",
                context);
        assertEquals(104, poi.id);
        assertEquals("Pharmacy", poi.getName());
        assertEquals("http://cdn.example/p.png", poi.getImageUrl());
        assertEquals(34.789, poi.longitude, 1e-9);
        assertEquals(32.08, poi.latitude, 1e-9);
        assertEquals(1, poi.level);
        assertEquals("03-6974444", poi.getPhone());
        assertEquals("", poi.getWebsite());

        PoiLocation noEntrance = PoiLocation.parse("{\"id\":\"105\",\"name\":\"Toilets\"}", context);
        assertEquals(0.0, noEntrance.latitude, 0);
        assertEquals(0, noEntrance.level);

        assertNull(PoiLocation.parse("{\"name\":\"no id\"}", context));
        assertNull(PoiDetails.parse("<html>", context));
        assertEquals("Cannot parse server response", ShadowToast.getTextOfLatestToast());
    }
}
