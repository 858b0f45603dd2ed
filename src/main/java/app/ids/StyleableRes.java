package app.ids;

import com.meldetro.dizinav.app.R;

/** Attribute sets of the navigation library's views. */
public final class StyleableRes {
    public static final int[] indoorMapView = R.styleable.indoorMapView;
}
