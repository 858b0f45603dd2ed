package es.zaltaren.sdk.internal;

import base.NoValue;
import concurrency.TaskScope;
import concurrency.ThreadPools;
import coroutine.TaskContext;
import runtime.Checks;

public final class Logger implements TaskScope {
    public static final Logger INSTANCE = new Logger();

    // only validates its arguments; nothing is recorded
    public static final void log(String event, String eventType) {
        // Null arguments are rejected before the lock is taken.
        Checks.requireParameter(event, "event");
        Checks.requireParameter(eventType, "eventType");
        synchronized (INSTANCE) {
            NoValue unused = NoValue.INSTANCE;
        }
    }

    @Override
    public TaskContext getCoroutineContext() {
        // Work in this scope runs on the background pool.
        return ThreadPools.background();
    }
}
