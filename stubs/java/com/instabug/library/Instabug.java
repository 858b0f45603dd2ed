// Stand-in for the bug-report/survey SDK's entry point (com.instabug.library:instabug is not served here): the app
// token is the manifest's com.instabug.APP_TOKEN meta-data, null when the app declares none.
package com.instabug.library;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Instabug {
    /** The running application (the stand-ins have no init call to receive it from). */
    public static Application getApplication() {
        return ActivityThread.currentApplication();
    }

    public static String getAppToken() {
        Application app = getApplication();
        if (app == null) return null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.instabug.APP_TOKEN");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
