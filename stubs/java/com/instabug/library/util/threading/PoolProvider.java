// Stand-in for the bug-report/survey SDK's thread pools (com.instabug.library:instabug is not served here).
package com.instabug.library.util.threading;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PoolProvider {
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    /** Runs the task on an I/O thread; what it throws is logged, not passed on. */
    public static void postIOTaskWithCheck(Runnable task) {
        IO.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Log.e("PoolProvider", "I/O task failed", e);
            }
        });
    }
}
