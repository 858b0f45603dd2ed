package res;

import com.meldetro.dizinav.app.R;

/** Menus of the map screen. */
public final class Menus {
    public static final int map_overflow = R.menu.map_overflow;
}
