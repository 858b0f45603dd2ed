/*
 * Seeds the LocationController with a starting indoor location once building info loads. The
 * location is the centre of the building on the floor at level 0, or on the first floor listed if
 * none is at level 0. Nothing happens when the controller already has a last location, and a
 * failed load leaves the controller unchanged.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets an initial location at the centre of the building, on its ground floor
 * (or its first floor if there is none), once the building info is loaded.
 */
public class BuildingInfoHandler implements Handler<BuildingInfo> {
    public final LocationController state;

    public BuildingInfoHandler(LocationController state) {
        this.state = state;
    }

    @Override
    public void onSuccess(BuildingInfo buildingInfo) {
        // An existing location is never overwritten by this rough estimate.
        if (state.lastLocation != null) {
            return;
        }
        List<Floor> floors = new ArrayList<>(buildingInfo.getFloors());
        Floor floor = null;
        // Only the first floor at level 0 is taken.
        for (Floor floor1 : floors) {
            if (floor1.getLevel() == 0) {
                floor = floor1;
                break;
            }
        }
        if (floor == null) {
            floor = floors.get(0);
        }
        Building building = buildingInfo.getBuilding();
        synchronized (this) {
            // The centre in local coordinates is half the width and half the height, and the
            // accuracy is half the larger side. For example, a 40 by 100 building gives (20, 50)
            // with accuracy 50.
            CartesianCoordinate coordinate = new CartesianCoordinate(
                    building.getDimensions().getWidth() / 2d,
                    building.getDimensions().getHeight() / 2d);

            this.state.lastLocation = new Location
                    .Builder(
                    System.currentTimeMillis(),
                    "ZALTAREN_PROVIDER",
                    new Point(
                            building.getIdentifier(),
                            floor.getIdentifier(),
                            building.getCenter(),
                            coordinate
                    ),
                    (float) Math.max(
                            building.getDimensions().getWidth(),
                            building.getDimensions().getHeight()
                    ) / 2
            )
                    .deviceId(String.valueOf(ZaltarenSdk.getDeviceID()))
                    .build();
        }
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        error.getMessage();
    }
}
