package es.zaltaren.sdk.internal;

import java.io.File;

public final class FileResolver {
    /**
     * The file at the relative path under root, with its parent directories created.
     */
    public static File resolve(File root, String path) {
        File file = new File(root, path);
        FileUtils.ensureDirectory(file.getParentFile());
        return file;
    }
}
