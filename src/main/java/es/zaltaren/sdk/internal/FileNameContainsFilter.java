/*
 * A filename filter that accepts any file whose name contains the fragment, case-sensitively. For
 * example, the fragment "data" accepts "building_data.json".
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameContainsFilter implements FilenameFilter {

    public final String nameFragment;

    public FileNameContainsFilter(String nameFragment) {
        this.nameFragment = nameFragment;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.contains(nameFragment);
    }
}
