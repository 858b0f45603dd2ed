package es.zaltaren.sdk.internal

import ll.a0_2
import ll.a_2
import ll.r_2

internal class BuildingPolygonsProvider {
    val polygonBuilder = r_2()

    companion object PolygonMapFactory {
        fun buildPolygonMap(
            coordinateGeofences: List<CoordinateGeofence>?
        ): Map<CoordinateGeofence, a0_2> =
            HashMap<CoordinateGeofence, a0_2>().apply {
                // Null or empty input yields an empty map, never null.
                if (coordinateGeofences?.isNotEmpty() == true) {
                    // The companion cannot reach the instance polygonBuilder, so it builds its
                    // own.
                    val polygonBuilder = r_2()
                    coordinateGeofences.forEach { coordinateGeofence ->
                        val geofencePoints = mutableListOf<a_2>()
                        coordinateGeofence.coordinates.forEach {
                            geofencePoints.add(a_2(it.latitude, it.longitude))
                        }
                        // Geofences without coordinates get no entry, so lookups for them return
                        // null.
                        if (geofencePoints.isNotEmpty()) {
                            val polygon = polygonBuilder.h(geofencePoints.toTypedArray())
                            put(coordinateGeofence, polygon)
                        }
                    }
                }
            }
    }
}
