/*
 * Receives progress callbacks for a building model task and, once the task finishes, reads the
 * model and installs its threshold config on the owner's outdoor strategy. The read goes through a
 * ModelReader backed by a LocalFileProvider built on the shared SDK event bus. The queue, start,
 * step, error and cancel callbacks have no effect.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.v1.ZaltarenModelTask;

public class BuildingModelCallback2 implements ZaltarenModelTask.ModelOfBuildingTaskCallback {
    public final ModelRetrievalHandler owner;
    public final SyncRecord buildingModel;

    public BuildingModelCallback2(ModelRetrievalHandler owner, SyncRecord buildingModel){
        this.owner = owner;
        this.buildingModel = buildingModel;
    }

    @Override
    public void onAddedToQueue(String buildingIdentifier){
    }

    @Override
    public void onStarted(String buildingIdentifier){
    }

    @Override
    public void onStep(String buildingIdentifier, ZaltarenModelTask.ProcessingSteps step, float percentage){
        step.name();
    }

    @Override
    public void onError(String buildingId, ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType error){
    }

    @Override
    public void onCancel(String buildingIdentifier){
    }

    @Override
    public void onFinish(String buidingIdentifier){
        MarkerInterface eventBus = SdkState.eventBus;
        LocalFileProvider fileProvider = new LocalFileProvider(eventBus);
        ModelReader modelReader = new ModelReader(buildingModel, fileProvider);

        try {
            // On success, the thresholds and the emission matrix both come from the same config,
            // so the classifier's two fields always match.
            SnrThresholdConfig cfg = modelReader.read();
            // The owner's outdoor strategy must be an IndoorOutdoorClassifier, and the fallback
            // path below makes the same cast.
            IndoorOutdoorClassifier iooClassifier = (IndoorOutdoorClassifier) owner.owner.outdoorStrategy;
            iooClassifier.thresholds = cfg;
            iooClassifier.emissionMatrix = cfg.weights;
        } catch (Exception e) {
            // Fall back to the default thresholds when the model cannot be read
            Environment2 env = owner.owner.outdoorStrategy;
            // Any exception thrown inside the try block lands here, and the classifier is then
            // given DEFAULT_CONFIG.
            SnrThresholdConfig defaultCfg = SnrThresholdConfig.DEFAULT_CONFIG;
            IndoorOutdoorClassifier iooClassifier = (IndoorOutdoorClassifier) env;
            // Both fields are taken from the one default config, the same way the success path
            // pairs them.
            iooClassifier.thresholds = defaultCfg;
            iooClassifier.emissionMatrix = defaultCfg.weights;
            e.getMessage();
        }

    }
}
