// Stand-in for the bug-report/survey SDK's logger (com.instabug.library:instabug is not served here): the platform log.
package com.instabug.library.util;

import android.util.Log;

public class InstabugSDKLogger {
    private static String tag(Object from) {
        return from instanceof String ? (String) from : from == null ? "Instabug" : from.getClass().getSimpleName();
    }

    public static void d(Object from, String message) {
        Log.d(tag(from), message);
    }

    public static void w(Object from, String message) {
        Log.w(tag(from), message);
    }

    public static void e(Object from, String message) {
        Log.e(tag(from), message);
    }

    public static void e(Object from, String message, Throwable error) {
        Log.e(tag(from), message, error);
    }

    public static void addVerboseLog(Object from, String message) {
        Log.v(tag(from), message);
    }
}
