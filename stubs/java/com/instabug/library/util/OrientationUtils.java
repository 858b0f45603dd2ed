// Stand-in for the bug-report/survey SDK's orientation helper (com.instabug.library:instabug is not served here).
package com.instabug.library.util;

import android.content.Context;
import android.content.res.Configuration;

public class OrientationUtils {
    public static boolean isInLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
