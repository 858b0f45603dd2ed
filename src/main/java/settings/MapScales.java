package settings;

import android.content.Context;

/** The map's default and largest zoom scales, from the screen size (ScreenUtils). */
public class MapScales {

    public static float getDefaultScale(Context context) {
        return ScreenUtils.getLocationRatio(context);
    }

    public static float getMaxScale(Context context) {
        return ScreenUtils.getHeightRatio(context);
    }
}
