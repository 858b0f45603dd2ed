/*
 * Implements UploadLogger with methods that do nothing, so every log call is discarded.
 */
package es.zaltaren.sdk.internal;

public final class NoOpLogger implements UploadLogger {
    @Override
    public void logStart() {}

    @Override
    public void logUpload(long value, String buildingIdentifierToUpload) {
    }

    @Override public void log(String message) { }
}
