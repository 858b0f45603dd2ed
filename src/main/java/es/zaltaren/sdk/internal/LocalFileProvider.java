package es.zaltaren.sdk.internal;

import java.io.File;

/**
 * The storage must be a BuildingCacheManager or every getter throws ClassCastException. Each
 * getter requires it initialized (Configuration does so for the account); building "12" resolves to root/buildings/12/model.
 */
public final class LocalFileProvider {
    public MarkerInterface storage;

    public LocalFileProvider(MarkerInterface storage) {
        this.storage = storage;
    }

    public File getBuildingModelFile(String buildingId) {
        BuildingCacheManager cacheManager = (BuildingCacheManager) this.storage;
        cacheManager.checkInitialized();
        return FileResolver.resolve(cacheManager.cacheDir, "buildings/" + buildingId + "/model");
    }

    public File getTmpFile(String relativePath) {
        BuildingCacheManager cacheManager = (BuildingCacheManager) this.storage;
        cacheManager.checkInitialized();
        return FileResolver.resolve(cacheManager.cacheDir, "tmp/" + relativePath);
    }

    public File getTmpDir() {
        BuildingCacheManager cacheManager = (BuildingCacheManager) this.storage;
        cacheManager.checkInitialized();
        return FileResolver.resolve(cacheManager.cacheDir, "tmp");
    }
}
