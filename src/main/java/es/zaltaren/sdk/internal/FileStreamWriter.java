/*
 * Copies an input stream into a file and opens files for reading, reporting failures through
 * return values rather than exceptions where it can.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStreamWriter implements Marker {
    /**
     * Returns true without writing when either argument is null. Otherwise it creates the parent
     * directory and copies in 8192-byte chunks. An IOException closes the file and returns false,
     * while any other throwable closes it and is rethrown. The input stream is never closed here,
     * so the caller still owns it.
     */
    public boolean writeStream(InputStream inputStream, File file) {
        if (file == null || inputStream == null) {
            return true;
        }
        FileUtils.ensureDirectory(file.getParentFile());
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            file.getAbsolutePath();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeException) {
                    file.getAbsolutePath();
                }
            }
            return false;
        } catch (Throwable throwable) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeException) {
                    file.getAbsolutePath();
                }
            }
            throw throwable;
        }
        // A failed close after a complete copy also counts as failure.
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            file.getAbsolutePath();
            return false;
        }
        return true;
    }

    /**
     * Returns null for a missing path, a directory, or a file that cannot be opened; the caller
     * must close any stream returned.
     */
    public InputStream openStream(File file) {
        if (!file.exists() || !file.isFile()) {
            file.getAbsolutePath();
            return null;
        }
        try {
            FileInputStream inputStream = new FileInputStream(file);
            return inputStream;
        } catch (FileNotFoundException e) {
            file.getAbsolutePath();
            return null;
        }
    }
}
