package floorplan;

import com.meldetro.dizinav.content.Coordinate;

import geo.GeoPoint;
import model.FloorId;

/**
 * The plan image of one floor and how it lies on the earth: the geographic position of its centre,
 * the pixel it is drawn at (origin), the bearing of the image's up direction and the scale in
 * pixels per metre.
 */
public class FloorPlan {
    /** Metres per radian, the radius MapProjection converts with. */
    private static final double EARTH_RADIUS = 6367444.6571225;

    private final int level;
    private final String identifier;
    private final double centerLatitude;
    private final double centerLongitude;
    private final double bearing;
    private final double scale;
    private final double originX;
    private final double originY;

    public FloorPlan(int level, String identifier, double centerLatitude, double centerLongitude, double bearing,
                     double scale, double originX, double originY) {
        this.level = level;
        this.identifier = identifier;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.bearing = bearing;
        this.scale = scale;
        this.originX = originX;
        this.originY = originY;
    }

    public FloorId getFloor() {
        return new FloorId(String.valueOf(level));
    }

    public int getIndex() {
        return level;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The file name pattern of the floor's map images: the level, then the orientation (%s). */
    public String getName(int id) {
        return "map_" + id + "_%s.jpg";
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    /** Degrees clockwise from north of the plan's up direction. */
    public double getBearing() {
        return bearing;
    }

    /** Pixels per metre. */
    public double getScale() {
        return scale;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    /** The radius, in plan pixels, of the circle drawn around an indoor fix: three metres. */
    public double getProximityRadius() {
        return 3 * scale;
    }

    /** Plan pixel of a geographic point, as MapProjection computes it. */
    public Coordinate toCoordinate(GeoPoint point) {
        double b = Math.toRadians(bearing);
        double north = (point.getLatitude() - centerLatitude) * Math.PI / 180 * EARTH_RADIUS;
        double west = -(point.getLongitude() - centerLongitude) * Math.PI / 180 * EARTH_RADIUS
                * Math.cos(Math.toRadians(centerLatitude));
        double x = -(Math.sin(b) * north + Math.cos(b) * west) * scale + originX;
        double y = -(Math.cos(b) * north - Math.sin(b) * west) * scale + originY;
        return new Coordinate(x, y);
    }

    /** Geographic point of a plan pixel: the inverse of toCoordinate. */
    public GeoPoint toGeoPoint(Coordinate pixel, FloorId floor) {
        double b = Math.toRadians(bearing);
        double a = (originX - pixel.x) / scale;
        double c = (originY - pixel.y) / scale;
        double north = Math.sin(b) * a + Math.cos(b) * c;
        double west = Math.cos(b) * a - Math.sin(b) * c;
        double latitude = centerLatitude + north / EARTH_RADIUS * 180 / Math.PI;
        double longitude = centerLongitude
                - west / (EARTH_RADIUS * Math.cos(Math.toRadians(centerLatitude))) * 180 / Math.PI;
        return new GeoPoint(latitude, longitude, floor);
    }
}
