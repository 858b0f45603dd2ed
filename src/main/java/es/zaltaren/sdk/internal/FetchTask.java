package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.utils.Handler;

import java.util.List;

/**
 * Fetches the building info of key with the POI categories attached to its POIs, with the
 * request's network options.
 */
public class FetchTask implements Runnable {
  public final CommunicationManagerImpl client;
  public final CacheProvider request;
  public final Handler handler;
  public final String key;

  public FetchTask(CommunicationManagerImpl client, CacheProvider request, Handler handler, String key) {
    this.client = client;
    this.request = request;
    this.handler = handler;
    this.key = key;
  }

  @Override
  public void run() {
    // The categories come first; Callback then fetches the building and gives its POIs those
    // categories.
    BuildingFetcher repository = this.client.repository;
    repository.fetchPoiCategories(this.request.buildSettings(), new RepositoryCallback(repository, new Callback()));
  }

  /**
   * Receives the categories, then fetches the building info for key with the request's options.
   */
  public class Callback extends DelegatingHandler<List<PoiCategory>> {
    public final FetchTask task = FetchTask.this;

    public Callback() {
      super(FetchTask.this.handler);
    }

    @Override
    public void onSuccess(List<PoiCategory> categories) {
      task.client.repository.fetchBuildingInfoCallback(task.key, task.request.buildSettings(),
          new RequestResultHandler(this, task.handler, categories));
    }
  }
}
