/*
 * Matches the buffered BLE scans, as "ble" ids, against buildings, and on a match stops scanning
 * and reports the building.
 */
package es.zaltaren.sdk.internal

class HandleBeaconsScannedContinuation(
    private val detector: ScanCoordinator,
    private val listener: ScanCoordinator.ScanCallback
) {

    fun invokeSuspend() {
        val buildingStatus = detector.detector.match(ScansData(detector.bleScans.map{ BeaconIdConverter.toId(it).toString() }, "ble"))
        // The buffer is cleared even when nothing matched, so each batch is tried once.
        detector.bleScans.clear()
        if (buildingStatus != null) {
            detector.stopScanning()
            listener.onBuildingDetected(buildingStatus)
        }
    }
}
