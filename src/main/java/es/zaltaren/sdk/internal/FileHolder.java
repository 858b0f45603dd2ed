/*
 * Carries one File in a final field that is set once.
 */
package es.zaltaren.sdk.internal;

import java.io.File;

public class FileHolder {
    public final File file;

    public FileHolder(File file) {
        this.file = file;
    }
}
