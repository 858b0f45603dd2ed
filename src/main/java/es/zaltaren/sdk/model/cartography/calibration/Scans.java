package es.zaltaren.sdk.model.cartography.calibration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

/**
 * The positions where a floor was scanned during calibration: as read (image frame) and as points
 * of the building once converted.
 */
public class Scans {

    public final Collection<CartesianCoordinate> cartesianCoordinates;
    private List<Point> points = new ArrayList<>();

    public Scans(Collection<CartesianCoordinate> cartesianCoordinates) {
        this.cartesianCoordinates = cartesianCoordinates;
    }

    public final void setPoints(List<Point> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return "Scans{cartesianCoordinates=" + cartesianCoordinates + ", points=" + points + '}';
    }
}
