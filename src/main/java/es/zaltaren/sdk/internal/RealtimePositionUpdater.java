/*
 * Turns the location in holder into one RealtimePosition per device and stores each position with
 * its found items in the uploader's database. While holding the uploader's lock it builds the
 * device list: the SDK's own device, plus each pending id that a recent beacon scan in
 * pendingEvents matches. Outside the lock, for each device it copies the location with that device
 * id and builds an indoor or an outdoor position depending on nullableValue. It then rebuilds
 * locationContext's position and found items (the building and an area POI) and writes them to the
 * database.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;
import es.zaltaren.sdk.model.location.Location;

import java.util.ArrayList;
import java.util.List;
import org.altbeacon.beacon.Beacon;

public class RealtimePositionUpdater implements Runnable {

    public final RealtimeLocationUploader uploader;
    public final LocationHolder holder;
    public final LocationContext locationContext;

    public RealtimePositionUpdater(RealtimeLocationUploader uploader, LocationHolder holder, LocationContext locationContext) {
        this.uploader = uploader;
        this.holder = holder;
        this.locationContext = locationContext;
    }

    /**
     * Nothing is built or written when the uploader has no database.
     */
    @Override
    public void run() {
        // Check database value:
        if (this.uploader.database == null)
            return;

        List<Long> deviceIds;
        // Create RealtimePositions ids:
        synchronized (this.uploader) {
            List<Long> ids = new ArrayList<>();
            // The own device is always included
            ids.add(Long.valueOf(ZaltarenSdk.getDeviceID()));

            // find devices whose location has been determined
            for (long deviceId : this.uploader.pendingTimestamps) {
                // Every pending id is checked against every pending event, so the cost grows with
                // ids × events × beacons.
                for (BatchEvent event : this.uploader.pendingEvents) {

                    // An event only counts if it is newer than now minus the update interval; for
                    // example, with an interval of 5000 ms and now at 100000, only events stamped
                    // after 95000 are scanned.
                    long delay = this.uploader.realtimeUpdateInterval.getInterval();
                    if (event.timestamp > (System.currentTimeMillis() - delay)) {
                        for (Beacon scan : event.entries) {
                            // The last argument is the beacon's first data field as int, or -1
                            // when the beacon has no data fields.
                            BeaconScan aux = BeaconScan.create(event.timestamp,
                                scan.getId1().toString(),
                                scan.getId2().toInt(),
                                scan.getId3().toInt(),
                                scan.getRssi(),
                                scan.getTxPower(),
                                String.valueOf(scan.getBeaconTypeCode()),
                                scan.getDistance(),
                                scan.getDataFields().isEmpty() ? -1 : ((Long) scan.getDataFields().get(0)).intValue());
                            // An id is added only when a scan matches it and it is not already
                            // listed, so the own device or a repeated match is never added twice;
                            // break stops reading that event's beacons after the first match.
                            if (aux.getId() == deviceId && !ids.contains(aux.getId())) {
                                ids.add(deviceId);
                                break;
                            }
                        }
                    }
                }
            }

            // Prepare for iterating deviceIDs
            deviceIds = new ArrayList<>(ids);
        }

        // Iterates over a copy made inside the lock, so the database work below runs without
        // holding the uploader.
        for (Long deviceID : deviceIds) {
            // Every device gets the same location and timestamp from holder; only the device id
            // differs.
            Location newLocation = new Location
                .Builder(holder.location)
                .deviceId(String.valueOf(deviceID))
                .timestamp(holder.location.getTime())
                .build();

            // Without a nullableValue the holder is rebuilt from the location alone; otherwise the
            // building identifier and value are carried over.
            LocationHolder newHolder = holder.nullableValue == null
                ? LocationHolder.fromLocation(newLocation)
                : new LocationHolder(newLocation, holder.buildingIdentifier, holder.nullableValue);

            // Session values of the uploader
            String userEmail = uploader.lastSessionId;
            // The uploader's session id and timestamp are read again on each pass and shared by
            // every device's record.
            long timestampInSeconds = uploader.lastTimestamp;

            // Create a new RealtimePosition to upload; the trailing mask selects
            // which optional arguments take their default value
            RealtimePosition.Factory companion = RealtimePosition.Factory;
            Location positionLocation = newHolder.location;
            RealtimePosition realtimePosition;
            // No nullableValue gives an indoor position built from bearing, cartesian x/y and the
            // building and floor ids, with a null outdoor part and mask 16; the else branch gives
            // an outdoor position with a null indoor part and mask 8.
            if (newHolder.nullableValue == null) {
                // Bearing and coordinates are passed through Rounding.round with the precision
                // arguments 2 and 15.
                double bearing = Rounding.round(2, positionLocation.getCartesianBearing().degrees());
                double x = Rounding.round(15, positionLocation.getCartesianCoordinate().getX());
                double y = Rounding.round(15, positionLocation.getCartesianCoordinate().getY());
                String buildingIdentifier = positionLocation.getBuildingIdentifier();
                String floorIdentifier = positionLocation.getFloorIdentifier();
                realtimePosition = RealtimePosition.Factory.create(companion, userEmail, timestampInSeconds,
                    positionLocation, new IndoorPosition(bearing, x, y, buildingIdentifier, floorIdentifier), null, 16);
            } else {
                String buildingIdentifier = newHolder.buildingIdentifier;
                Number value = newHolder.nullableValue;
                if (value == null) {
                    value = -1.0F;
                }
                // The outdoor position takes the value as a float.
                float floatValue = value.floatValue();
                realtimePosition = RealtimePosition.Factory.create(companion, userEmail, timestampInSeconds,
                    positionLocation, null, new OutdoorPosition(buildingIdentifier, floatValue), 8);
            }

            // Report using locationContext:
            ArrayList<RealtimeFoundItem> foundItems = new ArrayList<>();
            LocationContext locationContext = this.locationContext;
            // Without a context, foundItems stays empty, so updateAll receives an empty list.
            if (locationContext != null) {
                // Keep the position in the context and rebuild its found items
                locationContext.realtimePosition = realtimePosition;
                // Clearing first keeps found items from piling up across devices and across runs.
                locationContext.foundItems.clear();
                RealtimePosition contextPosition = locationContext.realtimePosition;
                if (contextPosition != null) {
                    Building building = locationContext.building;
                    if (building != null) {
                        Coordinate coordinate;
                        // Movable buildings are placed by mirroring the location's cartesian point
                        // through the building centre and converting the result to a geographic
                        // coordinate with the building's dimensions and rotation.
                        if (BuildingCustomFieldsUtils.isMovable(building)) {
                            // Mirror the position around the building centre to place a movable building
                            Location contextLocation = locationContext.location;
                            Dimensions dimensions = building.getDimensions();
                            Coordinate locationCoordinate = contextLocation.getCoordinate();
                            Angle rotation = building.getRotation();
                            CoordinateConverter converter = new CoordinateConverter(dimensions, locationCoordinate, rotation);
                            CartesianCoordinate cartesianCoordinate = contextLocation.getCartesianCoordinate();
                            double width = building.getDimensions().getWidth();
                            double d = 2;
                            double height = building.getDimensions().getHeight();
                            // For example, a 40 by 20 building has centre (20, 10), so a point at
                            // (5, 3) mirrors to (35, 17).
                            CartesianCoordinate center = new CartesianCoordinate(width / d, height / d);
                            double mirroredX = center.getX() * d - cartesianCoordinate.getX();
                            double mirroredY = d * center.getY() - cartesianCoordinate.getY();
                            coordinate = converter.toCoordinate(new CartesianCoordinate(mirroredX, mirroredY));
                        } else {
                            // A fixed building is reported at its stored centre.
                            coordinate = building.getCenter();
                        }
                        String identifier = building.getIdentifier();
                        double latitude = coordinate.getLatitude();
                        double longitude = coordinate.getLongitude();
                        // The building item has no cartesian x/y and is tied to the position
                        // through its positionId.
                        locationContext.foundItems.add(new RealtimeFoundItem(identifier, "BUILDING", latitude, longitude,
                            null, null, contextPosition.positionId));
                    }
                    // An area item is added only when the area_identifier custom field is present
                    // and non-empty, and it uses the location's geographic and cartesian
                    // coordinates.
                    if (locationContext.location.getCustomFields().containsKey("area_identifier")) {
                        String areaIdentifier = (String) locationContext.location.getCustomFields().get("area_identifier");
                        if (areaIdentifier != null && areaIdentifier.length() != 0) {
                            double latitude = locationContext.location.getCoordinate().getLatitude();
                            double longitude = locationContext.location.getCoordinate().getLongitude();
                            Double x = locationContext.location.getCartesianCoordinate().getX();
                            Double y = locationContext.location.getCartesianCoordinate().getY();
                            locationContext.foundItems.add(new RealtimeFoundItem(areaIdentifier, "POI", latitude, longitude,
                                x, y, contextPosition.positionId));
                        }
                    }
                }
                // Copying the items gives the database a list separate from the one the context
                // keeps reusing.
                foundItems.addAll(locationContext.foundItems);
            }

            // Store the position and its found items
            this.uploader.database.insertAll(realtimePosition);
            // The position is inserted before its found items are written.
            this.uploader.database.updateAll(foundItems);
        }
    }
}
