/*
 * List handler that discards every outcome: the constructor ignores its callback, and onSuccess
 * and onFailure do nothing.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

import java.util.List;

public class IgnoringListHandler implements Handler<List<?>> {

    public IgnoringListHandler(ResultCallback<?> httpClientCallback) {
    }

    @Override
    public void onSuccess(List<?> customers) {
    }

    @Override
    public void onFailure(Error error) {
    }
}
