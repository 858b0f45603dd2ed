/*
 * Writes each message and response as a length-delimited record into the current part's pair of
 * files, but only while running is set. Parts rotate on the main looper: flushTask closes the
 * pair, queues both files to move into the logs folder under the part's name, hands the queue to
 * processQueue and opens the next numbered pair. The instance lock guards the file state, and the
 * upload queue has its own lock.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.v1.messages.Messages;
import es.zaltaren.sdk.v1.messages.Responses;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Records a positioning session's messages and responses, length-delimited, into files of the
 * temporary folder ("S.proto.sim" and "S_loc.proto.sim"). Every flushIntervalMs the pair is closed
 * and queued for the logs folder, from which LogUploader uploads, and a new pair is opened.
 */
public class MessageSender extends LogUploader {
    public final Context context;
    public final String buildingId;
    public final File logsDirectory;
    public final File directory;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each entry pairs a source file with its destination in logsDirectory; uploadFiles fills it
     * and flushTask hands it to processQueue.
     */
    public final List<File[]> uploadQueue = new ArrayList<>();

    public LocationRequest locationRequest;
    /**
     * The time between rotations in milliseconds; 900000 ms is 15 minutes.
     */
    public long flushIntervalMs = 900000;
    public long sessionTimestamp;
    public String userName = "";
    public Date sessionDate;
    /**
     * The part number used by sessionName starts at 1, and flushTask increments it before opening
     * the next pair.
     */
    public int fileIndex = 1;
    public boolean running;
    public File messageFile;
    public File responseFile;
    public OutputStream messageOutput;
    public OutputStream responseOutput;

    public final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            synchronized (MessageSender.this) {
                // Once running is false, the task returns without reposting itself, so rotations
                // end.
                if (!running) {
                    return;
                }
                closeFiles();
                uploadFiles(new File[]{messageFile, responseFile}, sessionName(fileIndex));
                processQueue(uploadQueue);
                fileIndex++;
                openFiles();
            }
            // This is posted outside the lock after the rotation, so the next rotation comes
            // flushIntervalMs after this one ends.
            handler.postDelayed(this, flushIntervalMs);
        }
    };

    public MessageSender(Context context, String buildingId, File logsFolder, File tmpFolder) {
        this.context = context;
        this.buildingId = buildingId;
        this.logsDirectory = logsFolder;
        this.directory = tmpFolder;
    }

    /**
     * The file prefix of a session part: building, session timestamp and part number.
     */
    public String sessionName(int index) {
        // Building "b1", sessionTimestamp 1000 and index 2 give "b1_1000_2", so the files are
        // b1_1000_2.proto.sim and b1_1000_2_loc.proto.sim.
        return buildingId + "_" + sessionTimestamp + "_" + index;
    }

    public synchronized void openFiles() {
        String name = sessionName(fileIndex);
        messageFile = new File(directory, name + ".proto.sim");
        responseFile = new File(directory, name + "_loc.proto.sim");
        try {
            messageOutput = new FileOutputStream(messageFile);
            responseOutput = new FileOutputStream(responseFile);
        } catch (IOException e) {
            // If either stream cannot be opened, recording stops: sendMessage and sendResponse
            // write nothing, and the next flushTask returns early.
            running = false;
        }
    }

    public synchronized void closeFiles() {
        try {
            messageOutput.close();
            responseOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the files to move into the logs folder under the given prefix.
     */
    public void uploadFiles(File[] files, String prefix) {
        synchronized (uploadQueue) {
            for (File file : files) {
                // The _loc test comes first because a name ending in _loc.proto.sim also ends in
                // .proto.sim.
                String suffix = file.getName().endsWith("_loc.proto.sim") ? "_loc.proto.sim" : ".proto.sim";
                uploadQueue.add(new File[]{file, new File(logsDirectory, prefix + suffix)});
            }
        }
    }

    @Override
    public synchronized void sendMessage(Messages.ZaltarenMessage message) {
        if (running) {
            try {
                message.writeDelimitedTo(messageOutput);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void sendResponse(Responses.Response response) {
        if (running) {
            try {
                response.writeDelimitedTo(responseOutput);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
