/*
 * Ensures a building's positioning model exists on disk. It skips the download when the stored
 * stamp matches the record's timestamp. Otherwise it fetches the archive, unzips it into the
 * building's directory, then writes the stamp. All work after queuing runs on one worker thread,
 * and progress and outcome go to the task callback. The outcome is either onFinish or a typed
 * onError.
 */
package es.zaltaren.sdk.v1;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.BuildingFetcher;
import es.zaltaren.sdk.internal.LocalFileProvider;
import es.zaltaren.sdk.internal.NetworkSettings;
import es.zaltaren.sdk.internal.ResultCallback;
import es.zaltaren.sdk.internal.SyncRecord;
import es.zaltaren.sdk.model.URL;

/**
 * Legacy entry point of the positioning models: downloads a building's model archive and unpacks
 * it into the building's model directory, one building at a time.
 */
public class ZaltarenDataManager {

    /** Written next to the unpacked model: the timestamp of the record it came from. */
    public static final String STAMP_FILE = ".timestamp";

    /**
     * Created lazily under the class lock by getZaltarenDataManager.
     */
    public static ZaltarenDataManager instance;

    /**
     * Not set here. Both must be assigned before the first retrieve, because the queued task
     * dereferences localFileProvider and buildingFetcher.client.
     */
    public BuildingFetcher buildingFetcher;
    public LocalFileProvider localFileProvider;
    private Context context;
    /**
     * One worker, so queued tasks and installs run one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ZaltarenDataManager getZaltarenDataManager() {
        if (instance == null) {
            instance = new ZaltarenDataManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        // Keeps the application context so the long-lived singleton does not retain an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Makes the record's model available in {@link LocalFileProvider#getBuildingModelFile}. A model
     * unpacked from the same record timestamp is reused unless the settings ignore the cache; a
     * record without a model URL means the building is not calibrated.
     */
    public void retrieveModelForBuilding(final SyncRecord record, final NetworkSettings settings,
                                         final ZaltarenModelTask.ModelOfBuildingTaskCallback callback) {
        final String id = record.identifier;
        // Called on the caller's thread. The later callbacks come from the worker or from the
        // fetch client's callback.
        callback.onAddedToQueue(id);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStarted(id);
                // A missing model URL ends with NOT_CALIBRATED and no onFinish.
                if (record.url == null || URL.EMPTY.equals(record.url)) {
                    callback.onError(id, ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType.NOT_CALIBRATED);
                    return;
                }
                final File directory = localFileProvider.getBuildingModelFile(id);
                // Null settings mean the cache is used.
                boolean ignoreCache = settings != null
                        && settings.getCacheStrategy() == NetworkOptions.CacheStrategy.IGNORE_CACHE;
                // readStamp gives -1 when no stamp exists, which forces a download. If the stamp
                // file holds 1000 and the record's timestamp is 1000, the task finishes at once.
                if (!ignoreCache && record.timestampMillis == readStamp(directory)) {
                    callback.onFinish(id);
                    return;
                }
                callback.onStep(id, ZaltarenModelTask.ProcessingSteps.DOWNLOADING, 0f);
                buildingFetcher.client.fetchFileCallback(record.url.toString(), new ResultCallback.ByteArrayCallback() {
                    @Override
                    public void onSuccess(final byte[] archive) {
                        // The unzip is queued back on the worker, so it never overlaps another
                        // task of this manager.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                install(record, archive, directory, callback);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        callback.onError(id, ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType.DOWNLOADING);
                    }
                });
            }
        });
    }

    private void install(SyncRecord record, byte[] archive, File directory,
                         ZaltarenModelTask.ModelOfBuildingTaskCallback callback) {
        String id = record.identifier;
        callback.onStep(id, ZaltarenModelTask.ProcessingSteps.DOWNLOADING, 1f);
        callback.onStep(id, ZaltarenModelTask.ProcessingSteps.INSTALLING, 0f);
        try {
            // The stamp is written only after the unzip succeeds. An IOException from either step
            // reports INSTALLING and skips onFinish, so the next call downloads again.
            unzip(new ByteArrayInputStream(archive), directory);
            FileWriter stamp = new FileWriter(new File(directory, STAMP_FILE));
            try {
                stamp.write(Long.toString(record.timestampMillis));
            } finally {
                stamp.close();
            }
        } catch (IOException e) {
            callback.onError(id, ZaltarenModelTask.ModelOfBuildingTaskCallback.ErrorType.INSTALLING);
            return;
        }
        callback.onStep(id, ZaltarenModelTask.ProcessingSteps.INSTALLING, 1f);
        callback.onFinish(id);
    }

    /**
     * Returns -1 for a missing, unreadable or non-numeric stamp.
     */
    private static long readStamp(File directory) {
        File stamp = new File(directory, STAMP_FILE);
        if (!stamp.isFile()) {
            return -1L;
        }
        try {
            Scanner scanner = new Scanner(stamp);
            try {
                return scanner.hasNextLong() ? scanner.nextLong() : -1L;
            } finally {
                scanner.close();
            }
        } catch (IOException e) {
            return -1L;
        }
    }

    /**
     * Overwrites files the archive contains. Files already in the directory that the archive lacks
     * are left in place.
     */
    private static void unzip(InputStream in, File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            String base = directory.getCanonicalPath();
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(directory, entry.getName());
                String path = file.getCanonicalPath();
                // The separator check stops a sibling directory from passing the prefix test. With
                // base /data/m, the entry "../x" resolves to /data/x and is rejected, and the
                // whole install fails.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside " + directory + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Files may arrive without their directory entries, so the parent directories are
                // created first.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the entry, which stops the loop.
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
