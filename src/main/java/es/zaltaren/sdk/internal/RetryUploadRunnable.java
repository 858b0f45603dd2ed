/*
 * Runnable posted by UploadCallback that repeats uploadCalibrations with the building, floor,
 * flag, files, calibrations and result handler stored in that callback. Each retry therefore
 * creates a fresh UploadCallback.
 */
package es.zaltaren.sdk.internal;

public class RetryUploadRunnable implements Runnable {

    public final UploadCallback callback;

    public RetryUploadRunnable(UploadCallback uploadCallback){
        this.callback = uploadCallback;
    }

    @Override
    public void run() {
        callback.uploader.uploadCalibrations(
                callback.buildingId,
                callback.floorId,
                callback.moreData,
                callback.files,
                callback.calibrations,
                callback.handler
        );
    }
}
