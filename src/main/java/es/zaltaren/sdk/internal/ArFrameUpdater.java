/*
 * Drives a frame loop on the session manager's handler. Each run updates the ARCore session,
 * passes the frame to ArSessionManager.dispatchPose and reposts itself 30 ms later.
 */
package es.zaltaren.sdk.internal;

import com.google.ar.core.Frame;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.SessionPausedException;

public class ArFrameUpdater implements Runnable {
    public final ArSessionManager arController;

    public ArFrameUpdater(ArSessionManager arController) {
        this.arController = arController;
    }

    @Override
    public void run() {
        try {
            Frame frame = arController.session.update();
            ArSessionManager.dispatchPose(arController, frame);
        } catch (CameraNotAvailableException cnae){
            // On either exception the manager is resumed and the run returns before the repost, so
            // the loop stops until it is posted again.
            arController.resume();
            return;
        } catch (SessionPausedException spe ){
            arController.resume();
            return;
        }
        arController.handler.postDelayed(this, 30L);
    }
}
