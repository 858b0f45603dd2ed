/*
 * Caches response streams as files in one directory. save queues a CacheWriteTask on AsyncTask's
 * executor, which writes the stream under a name ending in the save time in milliseconds. load
 * finds a file whose name contains the path and marks it stale by comparing that time with the
 * configured getCacheMaxAge. The serializer must be a FileStreamWriter, because both load and the
 * write task cast it.
 */
package es.zaltaren.sdk.internal;

import android.os.AsyncTask;

import es.zaltaren.sdk.ZaltarenSdk;

import java.io.File;
import java.io.InputStream;

public class FileResponseCache implements FileStore {

    public static final int DEFAULT_FLAGS = 0;

    public Marker serializer;
    public File cacheDir;

    public FileResponseCache(File cacheDir, Marker serializer) {
        this.serializer = serializer;
        setCacheDir(cacheDir);
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    @Override
    public ValueHolder<InputStream> load(String path) {
        // A missing directory gives null, not an entry, so callers must handle null as well as
        // stale results.
        if (cacheDir == null || !cacheDir.exists()) return null;

        File file = FileUtils.findFileContaining(cacheDir, path);
        if (file == null) {
            return null;
        }

        // For example, "floors.json_1000" gives timestamp 1000, and with a max age of 500 the
        // entry is stale from time 1500 onward. A name without the suffix is always stale, and a
        // non-numeric suffix makes parseLong throw.
        String[] parts = file.getName().split(".json_");
        boolean staleFlag = true;

        if (parts.length > 1) {
            long timestamp = Long.parseLong(parts[1]);
            long cacheMaxTime = ZaltarenSdk.configuration().getCacheMaxAge();
            staleFlag = (System.currentTimeMillis() - timestamp) >= cacheMaxTime;
        }

        InputStream entity = ((FileStreamWriter) serializer).openStream(file);
        return new ValueHolder<>(entity, staleFlag);
    }

    @Override
    public boolean save(String path, Object object,
                        ResultListener callback) {
        InputStream data = (InputStream) object;

        if (cacheDir == null || !cacheDir.exists()) {
            callback.onFailure();
            return false;
        }

        // The name is the path plus "_" plus the current millis, so load can read the age only
        // when the path ends in ".json". save returns true once the write is queued, and the
        // outcome reaches the callback later.
        File target = FileUtils.getChildIfExists(cacheDir, path + "_" + System.currentTimeMillis());
        if (target == null) {
            callback.onFailure();
            return false;
        }

        AsyncTask.execute(new CacheWriteTask(this, path, target, data, callback));
        return true;
    }

    /**
     * Creates the directory when needed, while holding the FileUtils.class lock. If creation
     * fails, the field still holds that directory, so load returns null and save reports failure.
     */
    public final void setCacheDir(File theCacheDir) {
        this.cacheDir = theCacheDir;

        if (theCacheDir != null) {
            theCacheDir.getAbsolutePath();
        }

        if (cacheDir != null && !cacheDir.isDirectory()) {
            cacheDir.getAbsolutePath();
            synchronized (FileUtils.class) {
                boolean created = theCacheDir.mkdirs();
                if (!created && !theCacheDir.isDirectory()) {
                    theCacheDir.getAbsolutePath();
                }
            }
            if (cacheDir != null) {
                cacheDir.isDirectory();
            }
            theCacheDir.getAbsolutePath();
        }
    }

}
