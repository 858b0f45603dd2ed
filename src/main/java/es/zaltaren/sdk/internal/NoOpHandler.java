package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.List;

/**
 * Helper Handler that does nothing.
 */
public final class NoOpHandler implements Handler<List<?>> {

    /**
     * Accepts any result list or error and discards it.
     */
    @Override public void onSuccess(List<?> list) {
        // No-op
    }

    @Override public void onFailure(es.zaltaren.sdk.error.Error error) {
        // No-op
    }
}
