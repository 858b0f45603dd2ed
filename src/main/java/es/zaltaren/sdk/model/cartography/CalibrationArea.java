/*
 * Holds a named polygon of points tied to a building, floor and calibration. It is made through a
 * builder whose constructor takes the four identifying values, while the point list is optional.
 */
package es.zaltaren.sdk.model.cartography;

import java.util.ArrayList;
import java.util.List;

/**
 * A calibrated area of a floor: the polygon a calibration covers.
 */
public class CalibrationArea {

    public String buildingIdentifier;
    public String floorIdentifier;
    public String calibrationIdentifier;
    public String name;
    public List<Point> points = new ArrayList<>();

    public CalibrationArea(Builder builder) {
        buildingIdentifier = builder.buildingIdentifier;
        floorIdentifier = builder.floorIdentifier;
        calibrationIdentifier = builder.calibrationIdentifier;
        name = builder.name;
        // Copies into a new list, so changes to the builder's list after build do not reach the
        // area; with no points set, the area gets an empty list.
        if (builder.points != null) points = new ArrayList<>(builder.points);
    }

    @Override
    public String toString() {
        return "CalibrationArea{buildingIdentifier='" + buildingIdentifier + "', floorIdentifier='" + floorIdentifier
                + "', calibrationIdentifier='" + calibrationIdentifier + "', name='" + name + "', points=" + points + '}';
    }

    public static class Builder {
        public String buildingIdentifier;
        public String floorIdentifier;
        public String calibrationIdentifier;
        public String name;
        /**
         * The wildcard accepts a list of any Point subtype; the constructor copies it into a
         * List<Point>.
         */
        public List<? extends Point> points;

        public Builder(String buildingIdentifier, String floorIdentifier, String calibrationIdentifier, String name) {
            this.buildingIdentifier = buildingIdentifier;
            this.floorIdentifier = floorIdentifier;
            this.calibrationIdentifier = calibrationIdentifier;
            this.name = name;
        }

        public Builder(CalibrationArea area) {
            this(area.buildingIdentifier, area.floorIdentifier, area.calibrationIdentifier, area.name);
            // Shares the area's list, but build copies it again, so the two areas end up with
            // separate lists.
            points = area.points;
        }

        public Builder points(List<? extends Point> points) {
            this.points = points;
            return this;
        }

        public CalibrationArea build() {
            return new CalibrationArea(this);
        }
    }
}
