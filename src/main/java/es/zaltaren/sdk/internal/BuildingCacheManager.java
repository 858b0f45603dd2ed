/*
 * Manages on-disk caches under an internal directory chosen by initialize. The metadata response
 * cache sits at the directory's root and an image store in its images folder. Per-building image
 * stores are built on demand. initialize must run before getBuildingImages, which otherwise throws
 * IllegalStateException, and clear wipes the whole directory and recreates it empty.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

public class BuildingCacheManager implements Clearable {
    public Context context;
    public FileStore<InputStream> imageCache;
    public FileResponseCache metadataCache;
    public boolean initialized = false;
    public File cacheDir;

    public BuildingCacheManager(Context context) {
        this.context = context;
    }

    /**
     * Returns a new store for buildings/<id>/images on every call, sharing nothing with
     * imageCache.
     */
    public FileStore<InputStream> getBuildingImages(String id) {
        checkInitialized();
        final File imagesDirectory = FileUtils.childDirectory(cacheDir, "buildings/" + id + "/images");
        return new FileWriteRequest(imagesDirectory, new FileStreamWriter());
    }

    public synchronized void initialize(String name) {
        // existing cache data is kept
        cacheDir = es.zaltaren.sdk.internal.FileUtils2.getInternalDir(context, es.zaltaren.sdk.internal.UrlPaths.cachePath(name));
        if (!cacheDir.isDirectory()) {
            FileUtils.ensureDirectory(cacheDir);
        }

        // metadata goes always here, directly into the cache directory
        metadataCache = new FileResponseCache(cacheDir, new FileStreamWriter());

        synchronized (this) {
            final File imagesDirectory = new File(cacheDir, "images");
            imageCache = new FileWriteRequest(imagesDirectory, new FileStreamWriter());
        }

        initialized = true;
    }

    public final void checkInitialized() {
        if (!initialized) throw new IllegalStateException("Cache manager not initialized");
    }

    @Override
    public void clear() {
        synchronized (this) {
            // Recreating the directory right after deleting it leaves the root in place for later
            // writes.
            FileUtils.deleteRecursively(cacheDir);
            FileUtils.ensureDirectory(cacheDir);
        }
    }
}
