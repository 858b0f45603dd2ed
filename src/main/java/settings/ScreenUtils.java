/*
 * Turns the display height or width into a length by dividing it by a divisor. Height uses a
 * configured range or the reroute distance, and width uses a fixed 1200. The location ratio uses
 * the extended range when the navigation location source equals "gps", and the base range
 * otherwise.
 */
package settings;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import app.config.AppConfig;

public class ScreenUtils {

    @SuppressWarnings("deprecation")
    private static float heightFraction(Context context, int fraction) {
        if(context == null)
            return 0f;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        display.getSize(realSize);
        // Multiplying by 1.0f forces float division: a height of 1920 divided by 7 gives about
        // 274.29 instead of the integer 274. A divisor of 0 gives Infinity rather than an
        // exception.
        return (realSize.y * (1.0f)) / fraction;
    }


    /**
     * Divides the screen width by the given divisor.
     *
     * @param fraction the divisor applied to the screen's width
     * @return float value of asked portion of your screens width
     *
     */
    @SuppressWarnings("deprecation")
    private static float widthFraction(Context context, int fraction) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        display.getSize(realSize);
        return (realSize.x * (1.0f)) / fraction;
    }

    public static float getLocationRatio(Context context){
        if(AppConfig.getNavigationController().getLocationSource().equals("gps"))
            return heightFraction(context,AppConfig.getConfig().getExtendedRange());
        else
            return heightFraction(context,AppConfig.getConfig().getBaseRange());
    }

    public static float getHeightRatio(Context context){
        return heightFraction(context, AppConfig.getConfig().getRerouteDistance());
    }

    public static float getWidthRatio(Context context){
        // A display 1080 pixels wide gives 0.9.
        return widthFraction(context, 1200);
    }
}
