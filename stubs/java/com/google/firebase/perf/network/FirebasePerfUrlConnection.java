// Stand-in for Firebase Performance's URL instrumentation (com.google.firebase:firebase-perf is not served here):
// the connection is used as is and each request's URL and duration go to the platform log.
package com.google.firebase.perf.network;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    private static final String TAG = "FirebasePerf";

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        if (connection instanceof URLConnection) {
            Log.d(TAG, "request " + ((URLConnection) connection).getURL());
        }
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        long start = SystemClock.elapsedRealtime();
        InputStream in = url.openStream();
        Log.d(TAG, "opened " + url + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
        return in;
    }
}
