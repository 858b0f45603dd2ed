package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * A simple Handler implementation to use the callback-based code in a suspending function.
 *
 * @param <T> The type of data to receive.
 */
public final class ContinuationHandler<T> implements Handler<T> {

    public final Continuation<T> continuation;

    public ContinuationHandler(Continuation<? super T> continuation) {
        // This unchecked cast only ever passes T values into a continuation that accepts a
        // supertype of T.
        this.continuation = (Continuation<T>) continuation;

    }

    @Override
    public void onSuccess(T data) {
        // The data is passed directly as a successful result.
        this.continuation.resumeWith(data);
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        // The SDK error is wrapped in SdkErrorException, so the suspended caller sees it thrown.
        this.continuation.resumeWith(ResultKt.createFailure(new SdkErrorException(error)));
    }
}
