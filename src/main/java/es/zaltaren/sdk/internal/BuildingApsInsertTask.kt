/*
 * Replaces all stored model AP rows with the given list and logs the new table size.
 */
package es.zaltaren.sdk.internal

internal fun ModelApsScope.insertBuildingAps(aps: List<ModelApKey>) {
    val modelApsDao = this.modelApsDao
    modelApsDao.clearAll()
    modelApsDao.insertAll(aps)
    Logger.log("ModelAps table size: ${modelApsDao.getAll().size}", "time_measurement")
}
