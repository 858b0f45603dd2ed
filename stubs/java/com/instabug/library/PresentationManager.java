// Stand-in for the bug-report/survey SDK's presentation queue (com.instabug.library:instabug is not served here):
// each task runs on the main thread, one after another, in the order given.
package com.instabug.library;

import android.os.Handler;
import android.os.Looper;

public class PresentationManager {
    private static final PresentationManager INSTANCE = new PresentationManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static PresentationManager getInstance() {
        return INSTANCE;
    }

    public void show(Runnable task) {
        main.post(task);
    }
}
