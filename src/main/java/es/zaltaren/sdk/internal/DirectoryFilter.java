/*
 * Accepts an entry only when dir joined with filename is an existing directory, so plain files and
 * missing paths are rejected.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FilenameFilter;

public class DirectoryFilter implements FilenameFilter {

    public DirectoryFilter(LocalFileProvider localFileProvider) {

    }

    @Override
    public boolean accept(File dir, String filename) {
        File file = new File(dir, filename);
        return file.isDirectory();
    }
}
