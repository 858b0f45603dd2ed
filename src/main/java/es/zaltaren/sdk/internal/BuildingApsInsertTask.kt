package es.zaltaren.sdk.internal

internal fun BuildingApsDbManager.insertBuildingAps(aps: List<ModelApKey>) {
    val modelApsDao = dao
    // Replaces the whole table: old rows are removed before the new list is inserted.
    modelApsDao.deleteAll()
    modelApsDao.insert(aps)
    AnalyticsScope.logEvent("ModelAps table size: ${modelApsDao.getAll().size}", "time_measurement")
}
