package es.zaltaren.sdk.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * A {@link CoroutineScope} for the processing of model APs.
 */
public final class ModelApsScope implements CoroutineScope {

    public final EntityDao modelApsDao;

    public final CoroutineScope scope;

    /**
     * @param coroutineContext to be used for this scope.
     */
    public ModelApsScope(EntityDao modelApsDao,
        CoroutineContext coroutineContext) {
        // Null arguments throw here, before any field is assigned.
        Intrinsics.checkNotNullParameter(modelApsDao, "modelApsDao");
        Intrinsics.checkNotNullParameter(coroutineContext, "coroutineContext");

        this.modelApsDao = modelApsDao;

        //We use the coroutineContext to configure a CoroutineScope. Any processing inside these
        // suspension points should use this context
        this.scope = CoroutineScopeKt.CoroutineScope(coroutineContext);
    }

    /**
     * Uses the default coroutine context when bit 2 of {@code defaults} is set.
     */
    public ModelApsScope(EntityDao modelApsDao, CoroutineContext coroutineContext, int defaults) {
        // The mask tests value 2: with defaults 2 or 3 the passed coroutineContext is ignored;
        // other bits have no effect.
        this(modelApsDao, (defaults & 2) != 0 ? Dispatchers.getIO() : coroutineContext);
    }

    /**
     * Retrieves the coroutine context of this scope.
     */
    @Override
    public CoroutineContext getCoroutineContext() {
        // Delegates to the scope built in the constructor.
        return scope.getCoroutineContext();
    }
}
