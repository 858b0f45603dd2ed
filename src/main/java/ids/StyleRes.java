/*
 * Re-exports a style resource id as a constant outside the generated R class.
 */
package ids;

import com.meldetro.dizinav.app.R;

/** Styles. */
public final class StyleRes {
    public static final int alertDialog = R.style.alertDialog;
}
