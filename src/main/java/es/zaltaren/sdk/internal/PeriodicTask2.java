/*
 * Runs the context's request through its executor, then posts a fresh copy of itself on the
 * context's handler, delayed by the context's retryCount value, so each run schedules the next.
 */
package es.zaltaren.sdk.internal;

public class PeriodicTask2 implements Runnable {

    public final RequestContext task;

    @Override
    public void run() {
        task.executor.execute(task.context, task.request);
        task.handler.postDelayed(new PeriodicTask2(task), task.retryCount);
    }

    public PeriodicTask2(RequestContext task) {
        this.task = task;
    }
}
