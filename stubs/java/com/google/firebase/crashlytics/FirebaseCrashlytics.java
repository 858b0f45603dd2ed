// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics is not served here): log() keeps the
// breadcrumbs a crash report would carry, in a bounded buffer, and writes them to the platform log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final int MAX_LOGS = 64;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final ArrayDeque<String> logs = new ArrayDeque<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        synchronized (logs) {
            if (logs.size() == MAX_LOGS) logs.removeFirst();
            logs.addLast(System.currentTimeMillis() + " " + message);
        }
        Log.d(TAG, message);
    }

    /** The breadcrumbs kept so far, oldest first. */
    public List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }
}
