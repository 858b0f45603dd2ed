/*
 * Uploads a batch of calibration files for one building floor as a multipart request to the
 * calibrations endpoint. The reply goes to an UploadCallback that keeps every argument of the
 * call, so RetryUploadRunnable can repeat the identical request later. The Android handler stored
 * here is the one UploadCallback uses to schedule that delayed retry.
 */
package es.zaltaren.sdk.internal;

import android.os.Handler;

import es.zaltaren.sdk.model.calibration.LocalCalibration;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class CalibrationUploader {


    public String TAG = CalibrationUploader.class.getSimpleName();

    /**
     * Supplies the HttpClient used for the upload and is handed to RepositoryCallback along with
     * the upload callback.
     */
    public BuildingFetcher repository;

    /**
     * Android message queue that UploadCallback posts delayed retries to. It is separate from the
     * result handler passed to uploadCalibrations.
     */
    public Handler handler;

    public CalibrationUploader(
        final BuildingFetcher repository,
        final Handler handler
    ) {
        this.repository = repository;
        this.handler = handler;
    }

    public final void uploadCalibrations(
        int buildingId,
        int floorId,
        boolean moreData,
        List<File> files,
        List<LocalCalibration> calibrations,
        es.zaltaren.sdk.utils.Handler<List<LocalCalibration>> handler
    ) {
        // Captures every argument of this call so a retry can replay exactly the same request and
        // report to the same result handler.
        UploadCallback callback = new UploadCallback(
            this,
            handler,
            calibrations,
            buildingId,
            floorId,
            moreData,
            files
        );
        BuildingFetcher repository = this.repository;
        ApiEndpoints.Endpoint endpoint = ApiEndpoints.CALIBRATIONS;
        endpoint.validate();
        HashMap<String, String> params = new HashMap<>();
        params.put("building_id", String.valueOf(buildingId));
        params.put("floor_id", String.valueOf(floorId));
        // All three form values are sent as strings; the boolean becomes "true" or "false".
        params.put("more_data", String.valueOf(moreData));
        HttpClient client = repository.client;
        RequestHandler responseHandler = new RequestHandler<>(client, endpoint, null);
        RepositoryCallback resultHandler = new RepositoryCallback(repository, callback);
        // Every file is attached under the same repeated form field name file[].
        client.uploadFiles(endpoint.toUrl((String[]) null), params, "file[]", files,
            new ForwardingCallback(responseHandler, resultHandler));
    }
}
