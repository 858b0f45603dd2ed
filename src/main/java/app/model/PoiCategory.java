package app.model;

import android.graphics.Bitmap;

/** A search category: the id the server files POIs under, its name and its icon. */
public class PoiCategory {
    private final String id;
    private final String name;
    private final Bitmap icon;

    public PoiCategory(String id, String name, Bitmap icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
