package es.zaltaren.sdk.internal;

/**
 * Stops the controller, which reports STOPPED to its listener, when the location service it
 * started is not running after the given time.
 */
public class ControllerTimeoutTask implements Runnable {
    public final LocationServiceController controller;
    public final long durationMillis;
    public boolean waited;

    public ControllerTimeoutTask(LocationServiceController controller, long durationMillis) {
        this.controller = controller;
        this.durationMillis = durationMillis;
    }

    @Override
    public void run() {
        if (!waited) {
            waited = true;
            new android.os.Handler().postDelayed(this, durationMillis);
            return;
        }
        if (!controller.isServiceRunning()) {
            controller.stop();
        }
    }
}
