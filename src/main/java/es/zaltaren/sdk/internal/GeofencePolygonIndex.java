/*
 * Holds a map from each geofence to its polygon, built once at construction by the
 * PolygonMapFactory from the given list, together with the polygon utilities passed in. Both
 * arguments are null-checked first, so a null argument throws before any map is built.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;
import org.locationtech.jts.geom.Polygon;

import java.util.List;
import java.util.Map;

public final class GeofencePolygonIndex {
    public final Map<CoordinateGeofence, Polygon> polygonsByGeofence;
    public final BuildingPolygonsProvider polygonUtils;

    public GeofencePolygonIndex(List<? extends CoordinateGeofence> geofences, BuildingPolygonsProvider geofencePolygonUtils) {
        Intrinsics.checkNotNullParameter(geofences, "geofences");
        Intrinsics.checkNotNullParameter(geofencePolygonUtils, "geofencePolygonUtils");
        this.polygonsByGeofence = BuildingPolygonsProvider.PolygonMapFactory.buildPolygonMap(geofences);
        this.polygonUtils = geofencePolygonUtils;
    }
}
