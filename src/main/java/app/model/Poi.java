package app.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A place of the venue as the search lists it: id, name, the ids of its categories, its search
 * tags and the icon shown beside it. A saved screen keeps it without the icon.
 */
public class Poi implements Serializable {
    private final String id;
    private final String name;
    private List<String> categories = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private transient Bitmap icon;

    public Poi(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getCategories() {
        return categories;
    }

    public Poi setCategories(List<String> categories) {
        this.categories = categories;
        return this;
    }

    public List<String> getTags() {
        return tags;
    }

    public Poi setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
