package es.zaltaren.sdk.utils;

import es.zaltaren.sdk.error.Error;

/**
 * Callback of an asynchronous SDK operation: exactly one of its methods is called.
 */
public interface Handler<T> {

    /**
     * A handler that ignores both outcomes.
     */
    @SuppressWarnings("rawtypes")
    Handler EMPTY_HANDLER = new Handler() {
        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onFailure(Error error) {
        }
    };

    void onSuccess(T result);

    void onFailure(Error error);
}
