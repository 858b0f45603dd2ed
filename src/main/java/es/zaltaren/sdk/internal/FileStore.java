/*
 * Contract for loading and saving typed values as named files in one directory.
 */
package es.zaltaren.sdk.internal;

import java.io.File;

public interface FileStore<T> {

    File getDirectory();

    ValueHolder<T> load(String filename);

    boolean save(String filename, T value, ResultListener callback);
}
