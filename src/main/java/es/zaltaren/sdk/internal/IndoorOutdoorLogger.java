package es.zaltaren.sdk.internal;

/**
 * The session log of the indoor-outdoor locator.
 */
public interface IndoorOutdoorLogger {
    void startSession(long timestamp, String token);

    void log(String message);

    void closeAndUpload();
}
