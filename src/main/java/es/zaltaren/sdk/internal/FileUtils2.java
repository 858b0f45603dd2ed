package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileUtils2 {
    /**
     * Depth to pass to printTree for the root directory.
     */
    public static final int START_DEPTH = 0;

    /**
     * Returns null when external storage is not mounted. Otherwise it creates and returns
     * zaltaren/<prefix> under the app's first external files directory.
     */
    public static File getExternalZaltarenDir(final String prefix) {
        String state = Environment.getExternalStorageState();
        if (!"mounted".equals(state)) {
            return null;
        }
        // Index 0 is the primary external volume.
        File zaltarenDirV14 = new File(ContextCompat.getExternalFilesDirs(SdkState.context, null)[0], "zaltaren");
        zaltarenDirV14.mkdirs();
        File dir = new File(zaltarenDirV14, prefix);
        dir.mkdirs();
        return dir;
    }

    /**
     * Creates <prefix> on demand under a "data" folder inside the app's private "zaltarensdk"
     * directory.
     */
    public static File getInternalDir(final Context context, final String prefix) {
        File baseDir = context.getDir("zaltarensdk", 0);
        File dataDir = new File(baseDir, "data");
        dataDir.mkdirs();
        File desiredDir = new File(dataDir, prefix);
        if (!desiredDir.isDirectory() || !desiredDir.exists()) {
            desiredDir.mkdirs();
        }
        return desiredDir;
    }

    /**
     * Copies the file into the external zaltaren/<prefix> directory when that is available, then
     * deletes the original.
     */
    public static void copyFileToDir(File originalFile, String prefix) throws IOException {
        File externalZaltarenDir = getExternalZaltarenDir(prefix);
        if (externalZaltarenDir != null) {
            File copiedFile = new File(externalZaltarenDir, originalFile.getName());
            FileChannel inChannel = new FileInputStream(originalFile).getChannel();
            FileChannel outChannel = null;
            try {
                outChannel = new FileOutputStream(copiedFile).getChannel();
                // Copies the whole source, from position 0 up to its size, in one transfer.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        }
        originalFile.delete();
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete cannot remove
     * a non-empty directory.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    // Walks the directory tree; the indentation and names are computed but not output
    public static void printTree(File inputDir, int depth) {
        if (inputDir.isDirectory()) {
            File[] listFiles = inputDir.listFiles();
            for (File f : listFiles) {
                String.format("%" + (depth * 4 + 1) + "s", "");
                f.isDirectory();
                f.getName();
                if (f.isDirectory()) {
                    printTree(f, depth + 1);
                }
            }
        }
    }
}
