package app.model;

import android.graphics.Bitmap;

import java.util.List;

import app.navigation.NetworkUtils;

/**
 * A POI named in English and Hebrew: its name is the Hebrew one while Hebrew is the chosen language.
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
        return "he".equals(NetworkUtils.getLanguage());
    }
}
