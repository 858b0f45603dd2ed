package app.navigation;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A task that runs writeToFile on a background thread and hands its result to onFinished on the
 * main thread, unless it was cancelled.
 */
public abstract class MapOverlay<P, Pr, R> {

    public enum TaskState {PENDING, RUNNING, FINISHED}

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile TaskState state = TaskState.PENDING;
    private volatile boolean cancelled;
    private Future<?> future;

    protected abstract R writeToFile(P... params);

    protected void onFinished(R result) {
    }

    @SafeVarargs
    public final MapOverlay<P, Pr, R> execute(P... params) {
        if (state != TaskState.PENDING) {
            throw new IllegalStateException("Task already " + state);
        }
        state = TaskState.RUNNING;
        future = EXECUTOR.submit(() -> {
            R result = writeToFile(params);
            MAIN.post(() -> {
                state = TaskState.FINISHED;
                if (!cancelled) {
                    onFinished(result);
                }
            });
        });
        return this;
    }

    public final boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        return future == null || future.cancel(mayInterrupt);
    }

    public final TaskState getState() {
        return state;
    }
}
