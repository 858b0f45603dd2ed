/*
 * Handles the server reply to a calibration upload. A success, or an error with code 422, copies
 * the calibration files into the uploaded directory and reports the calibrations as a success.
 * Code 3001 schedules a repeat of the same upload 10000 ms later on the uploader's Android
 * handler. Other errors go to the result handler unchanged.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.calibration.LocalCalibration;
import es.zaltaren.sdk.utils.Handler;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UploadCallback implements es.zaltaren.sdk.utils.Handler<byte[]> {

    public final CalibrationUploader uploader;

    public final List<LocalCalibration> calibrations;

    public final int buildingId;

    public final int floorId;

    public final boolean moreData;

    public final List<File> files;

    public final es.zaltaren.sdk.utils.Handler<List<LocalCalibration>> handler;

    public UploadCallback(
        CalibrationUploader uploader,
        Handler<List<LocalCalibration>> handler,
        List<LocalCalibration> calibrations,
        int buildingId,
        int floorId,
        boolean moreData,
        List<File> files
    ) {
        this.uploader = uploader;
        this.handler = handler;
        this.calibrations = calibrations;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.moreData = moreData;
        this.files = files;
    }

    @Override
    public void onSuccess(byte[] results) {
        // Files are moved before the handler is notified, so the handler runs after they have been
        // relocated.
        moveCalibrationFiles();
        handler.onSuccess(calibrations);
    }

    @Override
    public void onFailure(Error error) {

        try {
            // After the retry is posted, control falls through to the failure report below.
            if (error.getCode() == 3001) {
                // Retry the upload after 10 seconds.
                uploader.handler.postDelayed(new RetryUploadRunnable(this), 10000);
            } else if (error.getCode() == 422) {
                // A 422 takes the same path as a successful upload and returns before the failure
                // report.
                moveCalibrationFiles();
                this.handler.onSuccess(calibrations);
                return;
            }

            this.handler.onFailure(error);
        } catch (Exception e) {
            this.handler.onFailure(error);
        }
    }

    /**
     * Copies each calibration's file to "calibrations/uploaded". A failed copy affects only that
     * file, and the loop continues with the rest.
     */
    public final void moveCalibrationFiles() {
        for (LocalCalibration calibration : calibrations) {
            try {
                FileUtils2.copyFileToDir(calibration.getFile(), "calibrations/uploaded");
            } catch (IOException e) {
                // Delete the file if we were able to upload but we were not able to copy.
                calibration.getFile().delete();
            }
        }
    }

}
