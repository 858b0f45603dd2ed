/*
 * Converts an Android Location into a LocationPose that pairs the raw earth fix with an x, y and
 * yaw in building-image coordinates, and starts ZaltarenMessage builders stamped with the device
 * MAC, the building and timestampSession. The mapper's fields are public and assigned by callers.
 * buildingInfo must be set before either builder method is called, and coordinateConverter before
 * toPositionUpdate.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;
import android.os.Build;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.v1.messages.Messages;
import es.zaltaren.sdk.v1.messages.Responses;

import java.util.List;

public final class LocationMessageMapper {
    public final long mac;
    public LocationRequest locationRequest;
    public CoordinateConverter coordinateConverter;
    public BuildingInfo buildingInfo;
    public List<Long> upTimestamps,downTimestamps;
    public long lastTimestamp = 0;
    public long firstTimestamp = 0;
    public long elevationChangeCount = 0;
    public long upCount = 0;
    public long downCount = 0;
    public long withoutChangeCount = 0;
    public long timestampSession = 0;
    public List<Messages.ZaltarenMessage> bufferedMessages;
    public List<Responses.Response> bufferedResponses;

    public LocationMessageMapper(final long mac) {
        super();
        this.mac = mac;

    }

    /**
     * Integer.parseInt requires the building identifier to fit an int; the timestamp is read when
     * the builder is created.
     */
    public final Messages.ZaltarenMessage.Builder newZaltarenMessageBuilder () {
        return Messages.ZaltarenMessage.newBuilder()
                .setMac(mac)
                .setTimestamp(System.currentTimeMillis())
                .setBuildingId(Integer.parseInt(buildingInfo.getBuilding().getIdentifier()))
                .setTimestampSession(timestampSession);
    }

    
    public final LocationPose.Builder toPositionUpdate(final Location location) {
        final Coordinate coordinate = new Coordinate(location.getLatitude(), location.getLongitude());
        final CartesianCoordinate cartesianCoordinate = coordinateConverter.toCartesianCoordinate(coordinate);
        // Mirrors y against the building height: with height 80 and cartesian y 30, the image y is
        // 50.
        final CartesianCoordinate imageCartesianCoordinate = new CartesianCoordinate(
                cartesianCoordinate.getX(),
                buildingInfo.getBuilding().getDimensions().getHeight() - cartesianCoordinate.getY()
        );
        final Angle imageBearingAngle = Angle.fromDegrees(location.getBearing());
        // The yaw is computed as -bearing - rotation + 90, brought into [0, 360): bearing 120 with
        // rotation 0 gives -30, which becomes 330, and is sent in radians.
        final Angle imageBearingNorthAngle = buildingInfo.getBuilding().getRotation();
        // Converts the bearing into the building image's yaw, normalized to [0, 360)
        final Angle bearingAngle = Angle.fromDegrees(
                ((-imageBearingAngle.degrees() - imageBearingNorthAngle.degrees() + 90.0) % 360.0 + 360.0) % 360.0
        );

        LocationMessage2.LocationMessageBuilder locationBuilder = LocationMessage2.newBuilder()
                .setLatitude((float) location.getLatitude())
                .setLongitude((float) location.getLongitude())
                .setAccuracy(location.getAccuracy())
                .setBearing(location.getBearing())
                .setSpeed(location.getSpeed())
                .setAltitude(location.getAltitude())
                .setTimestamp(location.getTime());
        // The bearing, speed and vertical accuracy getters exist only from API 26, so older
        // devices send the message without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locationBuilder = locationBuilder
                    .setBearingAccuracy(location.getBearingAccuracyDegrees())
                    .setSpeedAccuracy(location.getSpeedAccuracyMetersPerSecond())
                    .setVerticalAccuracy(location.getVerticalAccuracyMeters());
        }
        PoseMessage.Builder poseBuilder = PoseMessage.newBuilder()
                .setX((float) imageCartesianCoordinate.getX())
                .setY((float) imageCartesianCoordinate.getY())
                .setYaw((float) bearingAngle.radians());

        return LocationPose.newBuilder().setEarthLocation(locationBuilder).setPose(poseBuilder);
    }

    public enum ElevationChange { WITHOUT_CHANGE, UP, DOWN }

}
