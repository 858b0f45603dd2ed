package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

/**
 * Passes successes on to the wrapped handler; subclasses decide what a failure does.
 */
public abstract class SuccessForwardingHandler<T> implements Handler<T> {

    public final Handler handler;

    public SuccessForwardingHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(T result) {
        handler.onSuccess(result);
    }
}
