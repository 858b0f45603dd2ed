/*
 * Runnable wrapper whose run makes one uploadNextSession call on the uploader given at
 * construction.
 */
package es.zaltaren.sdk.internal;

public class TaskRunner implements Runnable {

    public final LocationSessionUploader task;

    public TaskRunner(LocationSessionUploader sessionUploadRunnable) {
        this.task = sessionUploadRunnable;
    }

    @Override
    public void run() {
        task.uploadNextSession();
    }
}
