package es.zaltaren.sdk.internal;

import checks.Checks;
import geometry.Polygon;

import java.util.List;
import java.util.Map;

public final class GeofencePolygonIndex {
    public final Map<CoordinateGeofence, Polygon> polygonsByGeofence;
    public final BuildingPolygonsProvider polygonUtils;

    /**
     * Both arguments must be non-null. The polygons are built once here by the static factory;
     * geofencePolygonUtils is only stored.
     */
    public GeofencePolygonIndex(List<? extends CoordinateGeofence> geofences, BuildingPolygonsProvider geofencePolygonUtils) {
        Checks.checkParameterNotNull(geofences, "geofences");
        Checks.checkParameterNotNull(geofencePolygonUtils, "geofencePolygonUtils");
        this.polygonsByGeofence = BuildingPolygonsProvider.PolygonMapFactory.buildPolygonMap(geofences);
        this.polygonUtils = geofencePolygonUtils;
    }
}
