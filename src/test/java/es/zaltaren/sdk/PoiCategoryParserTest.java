/*
 * A JSON category parsed by PoiCategoryJsonParser keeps default values for fields it lacks. Its
 * name is chosen from the default locale each time getName is called.
 */
package es.zaltaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

import es.zaltaren.sdk.internal.PoiCategoryJsonParser;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.PoiCategory;

/**
 * A category from the server keeps the builder's defaults for what it leaves out, and shows its
 * name in the device's language.
 */
public class PoiCategoryParserTest {

    /**
     * The locale is saved when the test instance is created. Locale.setDefault is JVM-wide and
     * would otherwise leak into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void missingValuesKeepDefaultsAndNameFollowsTheLanguage() throws Exception {
        PoiCategory category = (PoiCategory) new PoiCategoryJsonParser().parse(
                "{\"id\":\"3\",\"code\":\"wc\",\"name_en\":\"Toilets\",\"name_es\":\"Aseos\"}");
        assertEquals("3", category.getIdentifier());
        assertEquals(URL.EMPTY, category.getSelectedIconUrl());
        // The JSON has no icon or visibility fields, so the defaults, URL.EMPTY and false, show
        // through.
        assertFalse(category.isPublic());

        Locale.setDefault(Locale.ENGLISH);
        // The same parsed object answers in both languages, so the name is read from the locale at
        // call time, not at parse time.
        assertEquals("Toilets", category.getName());
        Locale.setDefault(new Locale("es", "ES"));
        assertEquals("Aseos", category.getName());
    }
}
