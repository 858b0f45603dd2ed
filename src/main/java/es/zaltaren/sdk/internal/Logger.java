/*
 * Singleton coroutine scope whose coroutines run on the IO dispatcher, with a static log method
 * taking an event and its type.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class Logger implements CoroutineScope {
    public static final Logger INSTANCE = new Logger();

    // only validates its arguments; nothing is recorded
    public static final void log(String event, String eventType) {
        // Throws when either argument is null, before the lock is taken.
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        synchronized (INSTANCE) {
            Unit unused = Unit.INSTANCE;
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Every coroutine launched in this scope uses the shared IO dispatcher.
        return Dispatchers.getIO();
    }
}
