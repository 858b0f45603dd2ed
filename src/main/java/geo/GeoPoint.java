package geo;

import model.FloorId;

/**
 * A position in degrees, with the floor it is on when known.
 */
public class GeoPoint {
    private final double latitude;
    private final double longitude;
    private final FloorId floor;

    public GeoPoint(double latitude, double longitude) {
        this(latitude, longitude, null);
    }

    public GeoPoint(double latitude, double longitude, FloorId floor) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.floor = floor;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
