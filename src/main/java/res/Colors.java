package res;

import com.meldetro.dizinav.app.R;

/** Colours of the map screen. */
public final class Colors {
    public static final int status_bar_default = R.color.status_bar_default;
    public static final int status_bar_navigation = R.color.status_bar_navigation;
}
