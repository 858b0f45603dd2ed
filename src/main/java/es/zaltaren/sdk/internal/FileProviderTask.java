package es.zaltaren.sdk.internal;

/**
 * Removes the temporary files an earlier session left in the provider's cache, on the SDK's
 * executor. Before the cache is initialized there is no cache folder, and nothing to remove.
 */
public final class FileProviderTask implements Runnable {

    public final LocalFileProvider provider;

    public FileProviderTask(LocalFileProvider provider) {
        this.provider = provider;
        SdkState.executorService.execute(this);
    }

    @Override
    public void run() {
        if (((BuildingCacheManager) provider.storage).initialized) {
            FileUtils.deleteRecursively(provider.getTmpDir());
        }
    }
}
