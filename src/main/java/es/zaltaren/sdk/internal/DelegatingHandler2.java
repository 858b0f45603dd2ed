/*
 * Base for handlers that pass successes on to an optional delegate. A null delegate turns
 * onSuccess into a no-op, and subclasses must implement onFailure themselves.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

public abstract class DelegatingHandler2<T> implements Handler<T> {
    public final Handler<? super T> delegate;

    public DelegatingHandler2(Handler<? super T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(T value) {
        Handler<? super T> delegate = this.delegate;
        if (delegate != null) {
            delegate.onSuccess(value);
        }
    }
}
