/*
 * Minimal start/stop contract; implementations decide what starting and stopping do.
 */
package es.zaltaren.sdk.internal;

public interface ScanController {
    void start();

    void stop();
}
