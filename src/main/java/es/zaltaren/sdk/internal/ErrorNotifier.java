/*
 * Runnable that, when run, passes its stored error to onError on the owner's listener; both
 * references are fixed at construction.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;

public class ErrorNotifier implements Runnable {

    public final LocationParametersHolder owner;
    public final Error error;

    public ErrorNotifier(LocationParametersHolder owner, Error error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.listener.onError(this.error);
    }
}
