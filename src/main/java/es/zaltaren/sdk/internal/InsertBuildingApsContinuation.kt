/*
 * Replaces the stored access points for one building. It deletes that building's rows, then
 * inserts one key per BLE and Wi-Fi entry, tagged with its type.
 */
package es.zaltaren.sdk.internal

class InsertBuildingApsContinuation(
    private val manager: ModelApsScope,
    private val buildingAps: BuildingScans
) {

    fun invokeSuspend() {
        val table = manager.modelApsDao
        // Deleting first means running this again leaves only the current list, not duplicates.
        table.deleteById("${buildingAps.buildingId}")

        val buildingId = "${buildingAps.buildingId}"
        val bleWrappers = buildingAps.bleList.map {
            ModelApKey(buildingId, "ble", it.identifier)
        }
        val wifiWrappers = buildingAps.wifiList.map {
            ModelApKey(buildingId, "wifi", it.identifier)
        }
        val elements = bleWrappers + wifiWrappers
        Logger.log("Inserting aps for building ${buildingAps.buildingId} - ${elements.size}", "time_measurement")
        manager.modelApsDao.insertAll(elements)
        // This loads every row of the table only to log how many there are.
        Logger.log(
            "ModelAps table size: ${manager.modelApsDao.all.size}",
            "time_measurement"
        )
    }

}
