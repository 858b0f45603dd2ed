// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics is not served here): log() writes the
// breadcrumbs a crash report would carry to the platform log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}
