package es.zaltaren.sdk.internal;

/**
 * Implementations drop the data they hold when clear is called.
 */
public interface Clearable {
    /**
     * Method to clear data.
     */
    void clear();
}
