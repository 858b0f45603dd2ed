/*
 * Adapts the model-of-building task callbacks to a plain Handler. Finishing reports success with a
 * null result and an error reports failure. Queueing, start, step progress and cancellation are
 * ignored, so a cancelled task reaches callback with neither outcome.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenModelTask;

public class ModelTaskHandler implements ZaltarenModelTask.ModelOfBuildingTaskCallback {
    public final Handler callback;

    public ModelTaskHandler(BuildingFetcher builderInfoProvider,
                     es.zaltaren.sdk.utils.Handler callback) {
        this.callback = callback;
    }

    @Override
    public void onAddedToQueue(String buildingId) {

    }

    @Override
    public void onStep(String buildingId, ZaltarenModelTask.ProcessingSteps step,
                       float percentage) {

    }

    @Override
    public void onError(String buildingId, ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType error) {
        // The failure carries an exception whose message is just the error enum's name.
        callback.onFailure(ErrorFactory.exceptionError(new Exception(error.name())));
    }

    @Override
    public void onFinish(String buildingId) {
        callback.onSuccess(null);
    }

    @Override
    public void onCancel(String buildingId) {

    }

    @Override
    public void onStarted(String buildingId) {

    }
}
