/*
 * Static file-system helpers for creating a directory, deleting a tree, getting or creating a
 * child directory, finding a file by part of its name and building a child path under an existing
 * directory. The creating and deleting methods all lock on the FileUtils class, whether through
 * static synchronized or the explicit block in childDirectory. Calls to those methods therefore
 * don't interleave within this process.
 */
package es.zaltaren.sdk.internal;

import java.io.File;

public final class FileUtils {
    public static final int ZERO = 0;

    public static synchronized void ensureDirectory(File dir) {
        // mkdirs also returns false when the directory already exists, so isDirectory tells that
        // case apart from a real failure.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            dir.getAbsolutePath();
        }
    }

    public static synchronized void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error, in which case the children are skipped and
            // only the delete below is attempted; a non-empty directory will then not be removed.
            if (children != null)
                for (File child : children)
                    deleteRecursively(child);
        }
        fileOrDirectory.delete();
    }

    public static File childDirectory(File parent, String name) {
        synchronized (FileUtils.class) {
            File res = new File(parent, name);
            if (!res.isDirectory())
                ensureDirectory(res);
            return res;
        }
    }

    /**
     * Lists the parent of dir/name and returns the first entry whose name contains name's last
     * segment; for name "logs/a.txt" it searches dir/logs for names containing "a.txt". It returns
     * null when nothing matches or the parent can't be listed. listFiles has no defined order, so
     * with several matches any of them may come back.
     */
    public static File findFileContaining(File dir, String name) {
        final File expectedFile = new File(dir, name);
        File expectedDir = expectedFile.getParentFile();
        String expectedName = expectedFile.getName();
        File[] matches = expectedDir.listFiles((dir1, filename) -> filename.contains(expectedName));
        if (matches == null || matches.length == 0 || !matches[0].exists()) {
            return null;
        }
        return matches[0];
    }

    /**
     * The child's existence isn't checked. The method only requires non-null arguments and an
     * existing parent directory, and returns null otherwise.
     */
    public static File getChildIfExists(File parentDir, String childName) {
        if (parentDir == null || childName == null ||
                !parentDir.exists() || !parentDir.isDirectory()) {
            return null;
        }
        return new File(parentDir, childName);
    }
}
