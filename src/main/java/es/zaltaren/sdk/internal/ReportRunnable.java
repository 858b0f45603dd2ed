/*
 * Runnable that uploads logs through LogUploader with the context of the given
 * CommunicationManagerImpl each time it runs.
 */
package es.zaltaren.sdk.internal;

public class ReportRunnable implements Runnable {
    public final CommunicationManagerImpl target;

    public ReportRunnable(CommunicationManagerImpl target) {
        this.target = target;
    }

    @Override
    public void run() {
        LogUploader.uploadLogs(target.context);
    }
}
