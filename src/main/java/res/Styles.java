package res;

import com.meldetro.dizinav.app.R;

/** Styles of the map screen. */
public final class Styles {
    public static final int dialog_theme = R.style.dialog_theme;
}
