/*
 * Keeps a LocalFileProvider in a public final field and defines no methods of its own.
 */
package es.zaltaren.sdk.internal;

public final class ModelApsReader {

  private static final String TAG = ModelApsReader.class.getSimpleName();

  public final LocalFileProvider diskRepository;

  public ModelApsReader(LocalFileProvider diskRepository) {
    this.diskRepository = diskRepository;
  }


}
