package es.zaltaren.sdk.internal;

/**
 * Receives the progress of an upload: its start, each value uploaded for a building, and free text.
 */
public interface UploadLogger {
    void logStart();

    void logUpload(long value, String buildingIdentifierToUpload);

    void log(String message);
}
