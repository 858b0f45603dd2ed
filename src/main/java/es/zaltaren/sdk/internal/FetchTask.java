/*
 * Runs a two-step fetch through the client's repository. It first fetches POI categories with the
 * request's settings. Only when that step succeeds does onSuccess fetch building info for the same
 * key, passing the categories into a RequestResultHandler. Callback binds each step to this task
 * and delegates to the given handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.Collection;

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
    Callback cDownloadCallback = new Callback(this.handler) {
      @Override
      public void onSuccess(Object result) {
        Collection categories = (Collection) result;
        // buildSettings is called again here rather than reusing the cacheKey built in run, so the
        // second request gets freshly built settings.
        FetchTask.this.client.repository.fetchBuildingInfoCallback(FetchTask.this.key, FetchTask.this.request.buildSettings(), new RequestResultHandler(this, this, categories));
      }
    };
    BuildingFetcher repository = this.client.repository;
    NetworkOptionsData cacheKey = this.request.buildSettings();
    CategoryDownloadCallback fetchCallback = new CategoryDownloadCallback(this.client, cDownloadCallback, this.request, cDownloadCallback);
    // The category fetch is wrapped in a RepositoryCallback, and the building-info request is
    // issued only from cDownloadCallback.onSuccess.
    repository.fetchPoiCategories(cacheKey, new RepositoryCallback(repository, fetchCallback));
  }

  /**
   * A step of this task, through which RequestResultHandler reads the task.
   */
  public abstract class Callback extends DelegatingHandler {
    public final FetchTask task = FetchTask.this;

    public Callback(Handler handler) {
      super(handler);
    }
  }
}
