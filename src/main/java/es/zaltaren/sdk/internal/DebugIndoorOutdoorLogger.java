/*
 * Records an indoor/outdoor debug session as length-delimited protobuf messages in a file under
 * the internal "debug_indoor_outdoor" directory, then zips and uploads it. startSession opens the
 * file and writes a header with device and SDK details, log appends one entry per string once a
 * session exists, and closeAndUpload closes the stream, zips the file and sends the zips in that
 * directory through the API client with the session token.
 */
package es.zaltaren.sdk.internal;

import android.os.Build;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DebugIndoorOutdoorLogger implements IndoorOutdoorLogger {
    public static final int DEFAULT_FLAG = 0;
    public final File directory;
    public FileOutputStream outputStream;
    public File currentFile;
    /**
     * Token from startSession, passed to every upload in closeAndUpload.
     */
    public String token;
    /**
     * Set by startSession; log uses it both as its guard and for the device id and session
     * timestamp of each entry.
     */
    public DeviceInfo session;

    public DebugIndoorOutdoorLogger() {
        this.directory = FileUtils2.getInternalDir(SdkState.getContext(), "debug_indoor_outdoor");
    }

    @Override
    public synchronized void closeAndUpload() {
        // Without a started session there is no stream or file to close and zip.
        if (this.outputStream == null || this.currentFile == null) {
            return;
        }

        try {
            this.outputStream.close();
        } catch (IOException ignore) {

        }

        try {
            File fileZip = new File(directory, currentFile.getName() + ".zip");
            ZipUtils.zip(new File[]{currentFile}, fileZip);
            // The raw file is removed once zipped, so only the zip remains in the directory.
            currentFile.delete();

            // The whole directory is listed, so any zip from an earlier session still present is
            // uploaded again alongside the new one.
            File[] files = directory.listFiles();
            ArrayList<File> filesToUpload = new ArrayList<>();
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".zip")) {
                    filesToUpload.add(file);
                }

            }

            for (final File fileToUpload : filesToUpload) {
                SdkState.apiClient.loadFloorFile(this.token, fileToUpload, new Handler<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // After a successful upload the zip is handed to
                            // FileUtils2.copyFileToDir; the zip is deleted only if that call
                            // throws.
                            FileUtils2.copyFileToDir(fileToUpload, "debug_indoor_outdoor");
                        } catch (IOException e) {
                            e.printStackTrace();
                            fileToUpload.delete();
                        }
                    }

                    @Override
                    public void onFailure(es.zaltaren.sdk.error.Error error) {
                        Objects.toString(error);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startSession(long timestamp, String token) {
        this.token = token;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        Date now = new Date();
        String dateString = dateFormat.format(now);
        // Name joins device id, session timestamp and local time formatted yyyyMMdd-HHmmss with
        // underscores, ending in ".debug.outdoor".
        String fileName = String.format("%s_%s_%s.debug.outdoor", ZaltarenSdk.getDeviceID(), timestamp, dateString);
        this.currentFile = new File(directory, fileName);

        try {
            // Append mode means a session that reuses an existing name adds to that file instead
            // of truncating it.
            outputStream = new FileOutputStream(currentFile, true);
        } catch (FileNotFoundException e) {
        }

        this.session = new DeviceInfo(timestamp);
        DebugIndoorOutdoorOuterClass.DebugIndoorOutdoor message =
                DebugIndoorOutdoorOuterClass.DebugIndoorOutdoor.newBuilder()
                .setMac(session.deviceId)
                .setTimestamp(System.currentTimeMillis())
                .setTimestampSession(timestamp)
                .setDeviceConsumer(ClientInfo.newBuilder()
                        .setDeviceVendor(session.model)
                        .setSessionId(session.sessionId)
                        .setOsVersion("Android " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT)
                        .setSdkVersion("Android 2.72.0"))
                .build();

        try {
            // writeDelimitedTo prefixes each message with its length, so the file is a sequence of
            // messages that can be read back one at a time.
            message.writeDelimitedTo(this.outputStream);
        } catch (IOException e) {
        }
    }

    @Override
    public void log(String s) {
        if (this.session == null) {
            return;
        }
        DebugIndoorOutdoorOuterClass.DebugIndoorOutdoor message =
                DebugIndoorOutdoorOuterClass.DebugIndoorOutdoor.newBuilder()
                .setMac(session.deviceId)
                .setTimestamp(System.currentTimeMillis())
                .setTimestampSession(session.timestamp)
                .setLog(DebugIndoorOutdoorOuterClass.Log.newBuilder()
                        .setMessage(s).build())
                .build();

        try {
            message.writeDelimitedTo(this.outputStream);
        } catch (IOException e) {
        }
    }
}
