package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The file a session's inertial samples are written to, one text line a sample. The stream is
 * opened on the first line written while recording.
 */
public class InertialFileWriter {
    public long startTime;
    public File file;
    public boolean recording;
    public OutputStream outputStream;

    public synchronized void write(String line) {
        if (!recording || file == null) {
            return;
        }
        try {
            if (outputStream == null) {
                outputStream = new FileOutputStream(file, true);
            }
            outputStream.write((line + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void closeStream(OutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stream == outputStream) {
            outputStream = null;
        }
    }
}
