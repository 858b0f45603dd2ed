/*
 * Geometry and platform checks for placing a user on an outdoor route and on the map. Distances
 * are computed on raw latitude/longitude pairs treated as flat x/y, so results are in plain or
 * squared degrees, fit for ranking but not metres. findNearestRoutePoint ties the pieces together:
 * it ranks every path in GpsLocationService.points by segmentDistance and projects the fix onto
 * the closest one. resolveLocation and campusPlan turn a GPS fix into map x/y through a FloorPlan
 * built from AppConfig's venue settings, while the permission and provider helpers are separate
 * queries on a Context.
 */
package app.navigation;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.PointF;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;
import com.meldetro.dizinav.content.Axis;
import com.meldetro.dizinav.content.Coordinate;
import com.meldetro.dizinav.content.MapLocation;
import com.meldetro.dizinav.content.OutdoorPath;
import com.meldetro.dizinav.service.GpsLocationService;
import floorplan.FloorPlan;
import geo.GeoPoint;
import settings.SdkConfig;

public class LocationUtils
{

    /**
     * 获取两点间距离的平方
     */
    static double squaredDistance(Coordinate first, Coordinate second) {
        return square(first.latitude - second.latitude) + square(first.longitude - second.longitude);
    }

    /**
     * 到线段距离：
     */
    static double segmentDistance(Coordinate point, Coordinate start, Coordinate end) {
        return Math.sqrt(squaredSegmentDistance(point, start, end));
    }

    /**
     * 到线段距离的平方
     */
    static double squaredSegmentDistance(Coordinate point, Coordinate start, Coordinate end) {
        // Zero length means start and end coincide, so the segment is a point, and dividing by it
        // below would give NaN.
        double lengthSquared = squaredDistance(start, end);
        if (lengthSquared == 0.0d) {
            return squaredDistance(point, start);
        }
        // dot is where the perpendicular foot falls along start to end, as a fraction of its
        // length: 0 at start, 1 at end. Example: start (0,0), end (2,0) and point (1,1) give dot
        // 2/4 = 0.5, foot (1,0) and squared distance 1; point (3,1) gives dot 1.5, so the end is
        // nearest and the result is 1² + 1² = 2.
        double dot = (((point.latitude - start.latitude) * (end.latitude - start.latitude)) + ((point.longitude - start.longitude) * (end.longitude - start.longitude))) / lengthSquared;
        if (dot < 0.0d) {
            return squaredDistance(point, start);
        }
        if (dot > 1.0d) {
            return squaredDistance(point, end);
        }
        return squaredDistance(point, new Coordinate(start.latitude + ((end.latitude - start.latitude) * dot), start.longitude + ((end.longitude - start.longitude) * dot)));
    }

    /**
     * Same clamped projection as squaredSegmentDistance, but it returns the foot point itself and
     * takes the point from a Location; a null endpoint yields null and a zero-length segment
     * yields start.
     */
    public static Coordinate projectOntoSegment(Coordinate start, Coordinate end, Location location) {
        if (start == null || end == null) {
            return null;
        }
        double lengthSquared = squaredDistance(start, end);
        if (lengthSquared == 0.0d) {
            return start;
        }
        double latDelta = end.latitude - start.latitude;
        double lonDelta = end.longitude - start.longitude;
        // The denominator equals lengthSquared, recomputed from the deltas.
        double dot = (((location.getLatitude() - start.latitude) * latDelta) + ((location.getLongitude() - start.longitude) * lonDelta)) / (latDelta * latDelta + lonDelta * lonDelta);
        if (dot < 0.0d) {
            return start;
        }
        if (dot > 1.0d) {
            return end;
        }
        return new Coordinate(start.latitude + (latDelta * dot), start.longitude + (lonDelta * dot));
    }

    static double square(double v) {
        return v * v;
    }

    private static boolean hasCoarseLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasFineLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isGpsProviderEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    static boolean hasLocationPermissions(Context context) {
        return context != null && hasCoarseLocationPermission(context) && hasFineLocationPermission(context);
    }

    public static boolean isLocationAvailable(Context context) {
        // Either provider being switched on counts; the network provider is asked first, and a
        // null context gives false.
        return isNetworkProviderEnabled(context) || isGpsProviderEnabled(context);
    }

    public static boolean hasRequiredPermissions(Context context) {
        // Runtime permissions begin with API 23, and earlier releases grant them at install, so
        // only newer releases are checked, and there both coarse and fine must be held.
        return Build.VERSION.SDK_INT < 23 || hasLocationPermissions(context);
    }

    private static boolean isNetworkProviderEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        // Compares class names against every service ActivityManager lists; from API 26
        // getRunningServices reports only the app's own services.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fix on the campus map of the given floor: the venue's centre at the map's centre, turned
     * by the map's bearing and drawn at its scale, with the fix's accuracy as radius.
     */
    public static MapLocation resolveLocation(Location location, Context context, int floor, boolean precise) {
        // The plan is rebuilt from AppConfig on each call; toCoordinate maps the fix's latitude
        // and longitude to x/y on it, narrowed to float for PointF.
        FloorPlan campus = campusPlan(floor);
        Coordinate point = campus.toCoordinate(new GeoPoint(location.getLatitude(), location.getLongitude(), campus.getFloor()));
        return new MapLocation(new PointF((float) point.x, (float) point.y), floor, location.getAccuracy(), Axis.NONE);
    }

    /**
     * The campus map of the given floor as a plan: the venue's centre at the map's centre, turned by
     * the map's bearing and drawn at its scale.
     */
    public static FloorPlan campusPlan(int floor) {
        SdkConfig config = AppConfig.getConfig();
        PointF center = config.getInitialMapCenter();
        // The floor number also serves as the plan's name string.
        return new FloorPlan(floor, String.valueOf(floor), config.getVenueLatLng().latitude,
                config.getVenueLatLng().longitude, config.getMapBearing(), config.getMapScale(), center.x, center.y);
    }

    public static Coordinate findNearestRoutePoint(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();

        // Starting at MAX_VALUE lets the first path win; on a tie the earlier index stays, since
        // only a strictly smaller distance replaces it.
        double minDistance = Double.MAX_VALUE;
        int nearestIndex = 0;

        int index = 0;
        for (final OutdoorPath path : GpsLocationService.points) {
            final double distance = segmentDistance(new Coordinate(lat, lon), new Coordinate(path.source.latitude, path.source.longitude), new Coordinate(path.target.latitude, path.target.longitude));
            if (distance < minDistance) {
                minDistance = distance;
                nearestIndex = index;

            }
            index++;
        }
        // GpsLocationService.points must hold at least one path; with none, get(0) throws
        // IndexOutOfBoundsException.
        final OutdoorPath path = GpsLocationService.points.get(nearestIndex);

        // The fix is snapped onto the winning path, clamped to its source or target when it lies
        // beyond either end.
        return projectOntoSegment(path.source, path.target, location);
    }
}
