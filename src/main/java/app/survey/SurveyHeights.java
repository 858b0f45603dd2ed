package app.survey;

import android.app.Activity;

import app.sheet.SheetPosition;

import com.instabug.library.internal.device.InstabugDeviceProperties;
import com.instabug.library.util.DisplayUtils;
import com.instabug.library.util.OrientationUtils;

/**
 * Sheet heights as a share of display height, chosen by sheet position, tablet or phone, and
 * orientation.
 */
public class SurveyHeights {

    /**
     * calculate visible sheet to the user for survey activity.
     *
     * @param activity the hosting activity for survey
     * @param position the sheet position
     * @return height Based on the provided position
     */
    public static int calculateSheetHeight(Activity activity, SheetPosition position) {
        // Integer math multiplies before dividing, so the percentage keeps its precision; e.g.
        // 1920 * 52 / 100 = 998 (998.4 truncated).
        int overallHeight = DisplayUtils.getDisplayHeightInPx(activity);
        int height;

        switch (position) {
            case PRIMARY:
                if (InstabugDeviceProperties.isTablet(activity)) {
                    if (OrientationUtils.isInLandscape(activity)) {
                        height = overallHeight * 60 / 100; // 60% of screen size
                    } else {
                        height = overallHeight * 45 / 100; // 45% of screen size
                    }
                } else {
                    if (OrientationUtils.isInLandscape(activity)) {
                        height = overallHeight * 75 / 100; // 75% of screen size
                    } else {
                        height = overallHeight * 52 / 100; // 52% of screen size
                    }
                }
                break;

            case SECONDARY:
                if (InstabugDeviceProperties.isTablet(activity)) {
                    // Tablets get 80% in both orientations for SECONDARY.
                    height = overallHeight * 80 / 100; // 80% of screen size
                } else {
                    if (OrientationUtils.isInLandscape(activity)) {
                        height = overallHeight * 95 / 100; // 95% of screen size
                    } else {
                        height = overallHeight * 88 / 100; // 88% of screen size
                    }
                }
                break;

            // Covers every position other than PRIMARY and SECONDARY.
            default:
                // any other position
                if (OrientationUtils.isInLandscape(activity)) {
                    if (InstabugDeviceProperties.isTablet(activity)) {
                        height = overallHeight * 40 / 100; // 40% of screen size
                    } else {
                        height = overallHeight * 45 / 100; // 45% of screen size
                    }
                } else {
                    if (InstabugDeviceProperties.isTablet(activity)) {
                        height = overallHeight * 25 / 100; // 25% of screen size
                    } else {
                        height = overallHeight * 38 / 100; // 38% of screen size
                    }
                }
                break;
        }
        return height;
    }
}
