// Stand-in for the bug-report/survey SDK's activity tracker (com.instabug.library:instabug is not served here): the
// target is the activity last resumed, followed from the first call on through the running application's lifecycle
// callbacks (a host that runs one application after another gets a tracker for each).
package com.instabug.library.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.instabug.library.Instabug;

import java.lang.ref.WeakReference;

public class InstabugInternalTrackingDelegate implements Application.ActivityLifecycleCallbacks {
    private static InstabugInternalTrackingDelegate instance;
    private static Application tracked;
    private WeakReference<Activity> target = new WeakReference<>(null);

    public static synchronized InstabugInternalTrackingDelegate getInstance() {
        Application app = Instabug.getApplication();
        if (instance == null || app != tracked) {
            instance = new InstabugInternalTrackingDelegate();
            tracked = app;
            if (app != null) app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public Activity getTargetActivity() {
        return target.get();
    }

    @Override public void onActivityResumed(Activity activity) { target = new WeakReference<>(activity); }
    @Override public void onActivityPaused(Activity activity) { if (target.get() == activity) target = new WeakReference<>(null); }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
