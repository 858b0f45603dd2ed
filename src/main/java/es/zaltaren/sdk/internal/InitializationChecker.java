/*
 * A polling Runnable that drives the locator's start-up, re-posting itself every 1000 ms until an
 * outdoor fix lets it switch the state to STARTED. It returns at once when the state is STOPPED or
 * an indoor fix exists. While there is neither a building detector nor a last outdoor location, it
 * counts retries.
 */
package es.zaltaren.sdk.internal;

import android.os.Handler;

public class InitializationChecker implements Runnable {

    public final IndoorOutdoorLocator controller;
    public final Handler handler;

    @Override
    public void run() {
        if (controller.state == OutdoorLocationState.STOPPED) {
            return;
        }
        if (controller.indoorManager.shouldStopIndoor()) {
            IndoorOutdoorLocator.stopIndoor(controller);
        }
        if (controller.hasIndoorFix) {
            return;
        }
        // Each second without a detector or outdoor location adds one retry, and the retry is
        // re-posted directly on the handler.
        if (controller.buildingDetector == null && controller.outdoorLocator.lastLocation == null) {
            controller.retryCount++;
            // The state changes only when the count reaches exactly 30, after which scheduling is
            // handed to the controller.
            if (controller.retryCount == 30) {
                controller.logger.log("Error initializing: unable to get an outdoor location after 30 retries");
                controller.applyState(OutdoorLocationState.NO_OUTDOOR_LOCATION);
                IndoorOutdoorLocator.schedule(controller, this, handler, 1000);
                return;
            }
            handler.postDelayed(this, 1000);
            return;
        }
        // In any other state, the run ends here without re-posting.
        if (controller.state == OutdoorLocationState.INITIALIZING || controller.state == OutdoorLocationState.NO_OUTDOOR_LOCATION) {
            controller.logger.log("Initialization success");
            if (!controller.hasOutdoorFix) {
                handler.postDelayed(this, 1000);
                return;
            }
            handler.removeCallbacks(this);
            controller.applyState(OutdoorLocationState.STARTED);
            // Setting hasIndoorFix makes any later run return early at the check above.
            IndoorOutdoorLocator.setHasIndoorFix(controller, true);
        }
    }

    public InitializationChecker(IndoorOutdoorLocator controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }
}
