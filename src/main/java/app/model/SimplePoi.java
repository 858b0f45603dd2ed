package app.model;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Locale;

/**
 * A POI named in English and Hebrew: its name is the Hebrew one on a Hebrew device.
 */
public class SimplePoi extends Poi {

    public SimplePoi(String id, String englishName, String hebrewName, Bitmap icon, List<String> categories,
                     List<String> tags) {
        super(id, isHebrew() && hebrewName != null ? hebrewName : englishName);
        setIcon(icon);
        if (categories != null) {
            setCategories(categories);
        }
        if (tags != null) {
            setTags(tags);
        }
    }

    private static boolean isHebrew() {
        String language = Locale.getDefault().getLanguage();
        return "he".equals(language) || "iw".equals(language);
    }
}
