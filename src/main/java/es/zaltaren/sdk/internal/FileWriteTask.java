/*
 * Writes a stream to a file through the owning request's writer and reports the boolean outcome to
 * a listener as success or failure.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.InputStream;

public class FileWriteTask implements Runnable {

    /**
     * Only its writer field is used, and run casts it to FileStreamWriter.
     */
    public final FileWriteRequest owner;

    public final ResultListener callback;

    public final InputStream stream;

    public final File file;

    public FileWriteTask(FileWriteRequest owner, InputStream stream, File file, ResultListener callback) {
        this.owner = owner;
        this.stream = stream;
        this.file = file;
        this.callback = callback;
    }

    /**
     * The owner's writer must be a FileStreamWriter. onSuccess runs only if writeStream returns
     * true, onFailure otherwise.
     */
    @Override
    public void run() {
        if (((FileStreamWriter)this.owner.writer).writeStream(this.stream, this.file)) {
            this.callback.onSuccess();
        } else {
            this.callback.onFailure();
        }
    }


}
