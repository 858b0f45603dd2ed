package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

/**
 * Base handler that forwards failures to a delegate handler, if there is one.
 *
 * @param <T> the {@link Handler} type
 */
public abstract class DelegatingHandler<T> implements Handler<T> {

    /**
     * The delegate handler.
     */
    public final Handler handler;

    /**
     * handler may be null, in which case failures are dropped. Subclasses still have to supply
     * onSuccess.
     */
    public DelegatingHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Forwards the failure to the delegate handler, if any.
     */
    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.onFailure(error);
        }
    }

}
