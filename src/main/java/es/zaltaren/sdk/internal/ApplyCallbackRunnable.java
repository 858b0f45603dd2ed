/*
 * Wraps a LocationParametersHolder so that running it hands the holder's update to the holder's
 * own listener through onApplied.
 */
package es.zaltaren.sdk.internal;

public class ApplyCallbackRunnable implements Runnable {
    public final LocationParametersHolder result;

    public ApplyCallbackRunnable(LocationParametersHolder result) {
        this.result = result;
    }

    @Override
    public void run() {
        result.listener.onApplied(result.update);
    }
}
