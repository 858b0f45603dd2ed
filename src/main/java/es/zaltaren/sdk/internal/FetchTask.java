package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.Collection;

/**
 * Loads cached categories for the request's cache key. A successful download is stored under key
 * and that same cache key.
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
    CategoryDownloadCallback cDownloadCallback = new CategoryDownloadCallback(this.handler) {
      @Override
      public void onSuccess(Object result) {
        Collection categories = (Collection) result;
        // The result must be a Collection; any other type throws ClassCastException.
        FetchTask.this.client.repository.store(FetchTask.this.key, FetchTask.this.request.getCacheKey(), new RequestResultHandler(this, this, categories));
      }
    };
    DataRepository repository = this.client.repository;
    CacheKey cacheKey = this.request.getCacheKey();
    // The same download callback is passed in both callback positions.
    FetchResultCallback fetchCallback = new FetchResultCallback(this.client, cDownloadCallback, this.request, cDownloadCallback);
    repository.load(cacheKey, new RepositoryLoadCallback(repository, fetchCallback));
  }
}
