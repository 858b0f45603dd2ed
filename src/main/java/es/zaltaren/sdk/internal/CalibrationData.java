package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.calibration.Grid;
import es.zaltaren.sdk.model.cartography.calibration.Scans;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.List;

/**
 * A floor's calibration as the server sends it: the scanned points and the coverage grid.
 */
public class CalibrationData extends Scans {
    public final Grid grid;

    public CalibrationData(Grid grid, List<CartesianCoordinate> points) {
        super(points);
        this.grid = grid;
    }
}
