/*
 * Pairs two fixed int literals with three style ids read from the imported R class; only the
 * R-based fields follow a regenerated resource table.
 */
package app.ids;

import com.meldetro.dizinav.app.R;

public final class LayoutIds {
    public static final int resIdFirst = 2131886082;

    public static final int resIdSecond = 2131886362;

    public static final int dialogTheme = R.style.dialogTheme;

    public static final int alertDialogTheme = R.style.alertDialogTheme;

    public static final int choiceDialogTheme = R.style.choiceDialogTheme;
}
