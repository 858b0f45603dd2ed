/*
 * Callback for a building models download. Success only writes a log line. Failure logs, forwards
 * the error to the IndoorOutdoorLocator and then puts that locator into the STOPPED state.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

public class ModelsUpdateHandler implements Handler<Object> {
    public final IndoorOutdoorLocator detector;

    public ModelsUpdateHandler(IndoorOutdoorLocator detector) {
        this.detector = detector;
    }

    @Override
    public void onSuccess(Object code) {
        detector.logger.log("scansBasedBuildingDetector: all buildings models updated");

    }

    @Override
    public void onFailure(Error error) {
        detector.logger.log("scansBasedBuildingDetector: error downloading buildings models");
        detector.sendError(error);
        detector.applyState(OutdoorLocationState.STOPPED);
    }
}
