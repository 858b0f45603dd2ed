/*
 * A Runnable that, when run, passes its stored error to the handler's onFailure. Only the handler
 * and the error are kept from the constructor arguments.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

public class FailureNotifier implements Runnable {
    public final Handler handler;
    public final es.zaltaren.sdk.error.Error error;

    public FailureNotifier(DefaultDirectionsManager defaultDirectionsManager, Handler handler,
                           es.zaltaren.sdk.error.Error empty1DirectionPointsException) {
        this.handler = handler;
        this.error = empty1DirectionPointsException;
    }

    @Override
    public void run() {
        handler.onFailure(error);
    }
}
