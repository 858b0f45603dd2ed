package res;

import com.meldetro.dizinav.app.R;

/** Layouts of the map screen. */
public final class Layouts {
    public static final int activity_map = R.layout.activity_map;
}
