/*
 * Turns each parsed realtime JSON location into a Location on the given building, keeping input
 * order, and wraps the list in RealTimeData. Yaw is read as radians and becomes the cartesian
 * bearing. The geographic bearing comes from the building's CoordinateConverter plus 90 degrees.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.realtime.RealTimeData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps realtime JSON data to {@link RealTimeData}.
 */
public class RealTimeDataMapper {

    /**
     * Converts the parsed response into realtime data.
     * @param buildings Building the locations belong to.
     * @param data Json response.
     * @return Real time data.
     */
    public static RealTimeData toRealTimeData(Building buildings, RealTimeJsonData data) {
        List<Location> locations = new ArrayList<>();

        for (RealTimeLocationJson locationJson : data.locations) {
            Angle angle = Angle.fromRadians(locationJson.yaw);

            long timeMillis;
            try {
                // The pattern has no zone, so the time is read in the device's default time zone;
                // an unparseable time is logged and becomes 0.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                timeMillis = sdf.parse(locationJson.time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                timeMillis = 0;
            }
            Point point;
            // An empty floor_id yields a point with only a geographic coordinate; otherwise the
            // floor and the local x and y are attached as well.
            if (locationJson.floorId.isEmpty()) {
                point = new Point(buildings.getIdentifier(),
                        new Coordinate(locationJson.latitude, locationJson.longitude));
            } else {
                point = new Point(buildings.getIdentifier(),
                        locationJson.floorId,
                        new Coordinate(locationJson.latitude, locationJson.longitude),
                        new CartesianCoordinate(locationJson.localX, locationJson.localY));
            }

            // Accuracy is always 0. As an example of the bearing, if the converter maps the yaw to
            // 30 degrees, the geographic bearing becomes 120 degrees.
            Location location = new Location
                    .Builder(timeMillis, "REALTIME", point, 0f)
                    .cartesianBearing(
                            angle,
                            Angle.fromDegrees(
                                    new CoordinateConverter(buildings.getDimensions(), buildings.getCenter(), buildings.getRotation())
                                            .toAngle(angle)
                                            .degrees() + 90.0)
                    )
                    .deviceId(locationJson.deviceId)
                    .build();

            locations.add(location);
        }

        return new RealTimeData.Builder()
                .locations(locations)
                .build();

    }

}
