/*
 * Cache store whose clear empties the cache directory and then tells every registered Clearable to
 * clear itself.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class LocalDataStore extends BuildingCacheManager implements MarkerInterface {
    public List<Clearable> listeners = CollectionsKt.toMutableList(CollectionsKt.emptyList());

    @Override
    public void clear() {
        // Deleting and recreating the directory happen under one lock, so other synchronized calls
        // on this store never see it missing; listeners run after the lock is released.
        synchronized (this) {
            FileUtils.deleteRecursively(cacheDir);
            FileUtils.ensureDirectory(cacheDir);
        }
        for (Clearable clearable : this.listeners) {
            clearable.clear();
        }
    }

    public LocalDataStore(Context context) {
        super(context);
    }
}
