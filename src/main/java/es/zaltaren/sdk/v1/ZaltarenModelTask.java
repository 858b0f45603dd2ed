package es.zaltaren.sdk.v1;

/**
 * Types of the download and installation of a building's positioning model (legacy API).
 */
public class ZaltarenModelTask {

    /**
     * Steps of the task, each reported from progress 0 to 1.
     */
    public enum ProcessingSteps {
        DOWNLOADING, INSTALLING
    }

    /**
     * Follows the task of one building.
     */
    public interface ModelOfBuildingTaskCallback {

        enum ErrorType {
            DOWNLOADING, INSTALLING, NOT_CALIBRATED
        }

        void onAddedToQueue(String buildingId);

        void onStarted(String buildingId);

        void onStep(String buildingId, ProcessingSteps step, float progress);

        void onFinish(String buildingId);

        void onCancel(String buildingId);

        void onError(String buildingId, ErrorType errorType);
    }
}
