/*
 * Re-exports a boolean resource id as a constant outside the generated R class.
 */
package ids;

import com.meldetro.dizinav.app.R;

/** Boolean resources. */
public final class BoolIds {
    public static final int initLocationManager = R.bool.initLocationManager;
}
