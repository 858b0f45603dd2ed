// Stand-in for the bug-report/survey SDK's core settings (com.instabug.library:instabug is not served here): the
// theme follows the app's night mode, the primary colour is the app theme's colorPrimary.
package com.instabug.library.core;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;

public class InstabugCore {
    private static final int DEFAULT_PRIMARY = Color.rgb(0x1D, 0x82, 0xDC);

    public static InstabugColorTheme getTheme() {
        Application app = Instabug.getApplication();
        boolean night = app != null && (app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        return night ? InstabugColorTheme.InstabugColorThemeDark : InstabugColorTheme.InstabugColorThemeLight;
    }

    public static int getPrimaryColor() {
        Application app = Instabug.getApplication();
        TypedValue value = new TypedValue();
        if (app != null && app.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return DEFAULT_PRIMARY;
    }
}
