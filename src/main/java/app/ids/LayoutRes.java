package app.ids;

import com.meldetro.dizinav.app.R;

/** The navigation library's layouts. */
public final class LayoutRes {
    public static final int activityAbout = R.layout.activityAbout;
    public static final int choiceDialog = R.layout.choiceDialog;
    public static final int infoPopup = R.layout.infoPopup;
    public static final int mapPopup = R.layout.mapPopup;
    public static final int navModeDialog = R.layout.navModeDialog;
    public static final int ratingDialog = R.layout.ratingDialog;
}
