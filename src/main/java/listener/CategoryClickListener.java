package listener;

import app.model.PoiCategory;

/** Told which search category was tapped. */
public interface CategoryClickListener {
    void onCategoryClicked(PoiCategory category);
}
