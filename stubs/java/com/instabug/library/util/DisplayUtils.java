// Stand-in for the bug-report/survey SDK's display helper (com.instabug.library:instabug is not served here).
package com.instabug.library.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int getDisplayHeightInPx(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
