/*
 * Matches the buffered Wi-Fi scans, tagged "wifi", against buildings, and on a match stops
 * scanning and reports the building.
 */
package es.zaltaren.sdk.internal

class HandleWifisScannedContinuation(
    private val detector: ScanCoordinator,
    private val listener: ScanCoordinator.ScanCallback
) {
    fun invokeSuspend() {
        // Each BSSID becomes its colon-free hex read as a decimal string, e.g. "00:00:00:00:01:0a"
        // becomes "266".
        val buildingStatus = detector.detector.match(ScansData(detector.wifiScans.filter { it?.BSSID != null }.map { it.BSSID.replace(":", "").toLong(16).toString() }, "wifi"))
        detector.wifiScans.clear()
        if (buildingStatus != null) {
            detector.stopScanning()
            listener.onBuildingDetected(buildingStatus)
        }
    }
}
