/*
 * Passes a synced building record on to the data manager singleton, which retrieves that
 * building's model using callback and a BuildingModelCallback2 tied to this handler and record.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenDataManager;

/**
 * Handler for model retrieval
 */
public class ModelRetrievalHandler implements Handler<SyncRecord> {
  public final IndoorOutdoorLocator owner;
  public final NetworkSettings callback;

  public ModelRetrievalHandler(IndoorOutdoorLocator owner, NetworkSettings callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void onSuccess(SyncRecord s1) {
    ZaltarenDataManager.getZaltarenDataManager()
        .retrieveModelForBuilding(s1, callback, new BuildingModelCallback2(this, s1));
  }

  /**
   * onFailure takes no action.
   */
  @Override
  public void onFailure(es.zaltaren.sdk.error.Error error) {
  }
}
