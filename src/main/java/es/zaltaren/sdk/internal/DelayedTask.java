package es.zaltaren.sdk.internal;

import android.os.Handler;

/**
 * Holds a task, its delay and a Handler bound to the constructing thread's Looper.
 */
public class DelayedTask {

    public final LocationServiceController scheduler;
    public Handler handler;
    public long delayMillis;
    public Runnable task;


    public static final int NO_DELAY = 0;
    /**
     * The start time of the session this task starts; 0 once it has stopped or failed.
     */
    public long startTime;
    public Runnable timeoutRunnable;

    public DelayedTask(LocationServiceController scheduler) {
        this.scheduler = scheduler;
        this.handler = new Handler();
    }


}
