/*
 * Builds a map from each geofence to a JTS polygon made from its coordinates. Geofences with no
 * coordinates are left out, and a null or empty list gives an empty map.
 */
package es.zaltaren.sdk.internal

import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.Polygon

internal class BuildingPolygonsProvider {
    val polygonBuilder = GeometryFactory()

    companion object PolygonMapFactory {
        fun buildPolygonMap(
            coordinateGeofences: List<CoordinateGeofence>?
        ): Map<CoordinateGeofence, Polygon> =
            HashMap<CoordinateGeofence, Polygon>().apply {
                if (coordinateGeofences?.isNotEmpty() == true) {
                    val polygonBuilder = GeometryFactory()
                    coordinateGeofences.forEach { coordinateGeofence ->
                        val geofencePoints = mutableListOf<Coordinate>()
                        coordinateGeofence.coordinates.forEach {
                            // Latitude goes to the polygon's x and longitude to its y.
                            geofencePoints.add(Coordinate(it.latitude, it.longitude))
                        }
                        if (geofencePoints.isNotEmpty()) {
                            // JTS needs a closed ring of at least four coordinates, with the first
                            // equal to the last, and throws IllegalArgumentException otherwise.
                            val polygon = polygonBuilder.createPolygon(geofencePoints.toTypedArray())
                            // Geofences that are equal as keys overwrite each other, and the last
                            // one wins.
                            put(coordinateGeofence, polygon)
                        }
                    }
                }
            }
    }
}
