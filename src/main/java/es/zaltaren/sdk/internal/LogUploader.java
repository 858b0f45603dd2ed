/*
 * Gathers the plain files in the internal logs folder for a shared static uploader and moves
 * queued files into that folder; sending single messages goes through the subclass's sendMessage.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.v1.messages.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class LogUploader implements MessageSender2 {

    public static FloorMatcher uploader;

    /**
     * Does nothing while offline. The static uploader must be set before the first call.
     * Subdirectories are skipped, so only plain files become batches.
     */
    public static void uploadLogs(Context context) {
        if (!DeviceUtils.isNetworkConnected(context)) {
            return;
        }
        File logsDir = FileUtils2.getInternalDir(context, "logs");
        File[] logFiles = logsDir.listFiles();
        ArrayList<FileHolder> batches = new ArrayList<>();
        for (File file : logFiles) {
            if (file.isFile())
                batches.add(new FileHolder(file));
        }

        uploader.sendLogs(batches);
    }


    public void send(Messages.ZaltarenMessage message) {
        sendMessage(message);
    }

    /**
     * Moves each queued file (its current and its target path) into the logs folder, where
     * uploadLogs finds it, and empties the queue.
     */
    public static void processQueue(List<File[]> queue) {
        // Locking the list itself keeps the moves and the clear together for threads that lock it
        // while adding.
        synchronized (queue) {
            for (File[] move : queue) {
                move[0].renameTo(move[1]);
            }
            queue.clear();
        }
    }
}
