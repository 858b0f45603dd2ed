package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.InputStream;

public class CacheWriteTask implements Runnable {
    public final FileResponseCache cache;
    public final String path;
    public final File target;
    public final InputStream data;
    public final ResultListener callback;

    @Override
    public void run() {
        // Invalidate cache entries.
        String[] parts = path.split("/");
        // The last path segment names the entry. Every file in the target's directory whose name
        // contains it is deleted, older timestamped copies included, before the new data is
        // written.
        String fileName = parts[parts.length - 1];
        File cacheDir = target.getParentFile();
        File toDelete = new File(cacheDir, fileName);
        File directory = toDelete.getParentFile();
        String filteredName = toDelete.getName();
        File[] children = directory.listFiles(new FileNameContainsFilter(filteredName));
        // listFiles returns null on I/O error or when the path is not a directory; that is treated
        // as nothing to delete.
        if (children == null) children = new File[] {};
        for (File each : children) {
            FileUtils.deleteRecursively(each);
        }

        // Written aside and renamed, so that a load meanwhile never reads a part of the entry.
        File part = new File(cacheDir, ".writing_" + Thread.currentThread().getId());
        if (!((FileStreamWriter) cache.serializer).writeStream(data, part)) {
            part.delete();
            callback.onFailure();
            return;
        }
        part.renameTo(target);
        // Reached only if writeStream returns true; if it throws, the callback is not called.
        callback.onSuccess();
    }

    public CacheWriteTask(FileResponseCache cache, String path, File target, InputStream data,
                   ResultListener callback) {
        this.cache = cache;
        this.path = path;
        this.target = target;
        this.data = data;
        this.callback = callback;
    }
}
