package es.zaltaren.sdk.internal;

import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;

/**
 * A store of streams kept as files of one directory, written through the FileStreamWriter.
 */
public class FileWriteRequest implements FileStore<InputStream> {
    public final File directory;
    public final FileStreamWriter writer;

    public FileWriteRequest(File directory, FileStreamWriter writer) {
        this.directory = directory;
        this.writer = writer;
    }

    @Override
    public File getDirectory() {
        return directory;
    }

    /**
     * The stored stream, or null when no file of that name exists.
     */
    @Override
    public ValueHolder<InputStream> load(String filename) {
        File file = new File(directory, filename);
        return file.isFile() ? new ValueHolder<>(writer.openStream(file)) : null;
    }

    /**
     * Queues the write on AsyncTask's serial executor; the callback reports when it is done.
     */
    @Override
    public boolean save(String filename, InputStream value, ResultListener callback) {
        FileUtils.ensureDirectory(directory);
        AsyncTask.execute(new FileWriteTask(this, value, new File(directory, filename), callback));
        return true;
    }
}
