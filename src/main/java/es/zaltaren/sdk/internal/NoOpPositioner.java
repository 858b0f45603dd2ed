/*
 * ScanController whose start and stop are empty, so it never scans.
 */
package es.zaltaren.sdk.internal;

public class NoOpPositioner implements ScanController {
    @Override // es.zaltaren.sdk.internal.ScanController
    public void start() {
    }

    @Override // es.zaltaren.sdk.internal.ScanController
    public void stop() {
    }
}
