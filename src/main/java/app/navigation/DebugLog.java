/*
 * Wraps android.util.Log at the debug, error, info, verbose and warn levels, forwarding each call
 * only while AppConfig.debugEnabled is true, so every method is silent when that flag is off. The
 * Format variants build the message with String.format only inside the check, so no formatting
 * work is done while logging is disabled, and a bad format string throws only when the flag is on.
 */
package app.navigation;

import android.util.Log;

import app.config.AppConfig;

public class DebugLog {

    public static void debug(String tag, String message) {
        if (AppConfig.debugEnabled) {
            Log.d(tag, message);
        }
    }
    public static void debugFormat(String tag, String format, Object... args) {
        // Example: debugFormat(tag, "%d of %d", 2, 5) logs "2 of 5".
        if (AppConfig.debugEnabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void error(String tag, String message) {
        if (AppConfig.debugEnabled) {
            Log.e(tag, message);
        }
    }

    public static void errorWithException(String tag, String message, Throwable throwable) {
        // Log.e appends the throwable's stack trace to the entry.
        if (AppConfig.debugEnabled) {
            Log.e(tag, message, throwable);
        }
    }

    public static void errorFormat(String tag, String format, Object... args) {
        if (AppConfig.debugEnabled) {
            Log.e(tag, String.format(format, args));
        }
    }

    public static void info(String tag, String message) {
        if (AppConfig.debugEnabled) {
            Log.i(tag, message);
        }
    }

    public static void infoFormat(String tag, String format, Object... args) {
        if (AppConfig.debugEnabled) {
            Log.i(tag, String.format(format, args));
        }
    }

    public static void verbose(String tag, String message) {
        if (AppConfig.debugEnabled) {
            Log.v(tag, message);
        }
    }

    public static void verboseFormat(String tag, String format, Object... args) {
        if (AppConfig.debugEnabled) {
            Log.v(tag, String.format(format, args));
        }
    }

    public static void warn(String tag, String message) {
        if (AppConfig.debugEnabled) {
            Log.w(tag, message);
        }
    }

    public static void warnFormat(String tag, String format, Object... args) {
        if (AppConfig.debugEnabled) {
            Log.w(tag, String.format(format, args));
        }
    }
}
