/*
 * Receives the result of a resource request used for trainer calibration. On success it keeps the
 * resources whose custom field trainer_metadata holds a non-null string accepted by the
 * PassableChecker, appends them to the checker's list, and installs a new GeofencePolygonIndex
 * over that list as the service's calibration helper. A null result installs the index over the
 * existing list unchanged. On failure the error goes to the service, which is then set to STOPPED.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TrainerResourcesHandler implements Handler {

    public final ServiceAccessor owner;
    public final PassableChecker trainerFilter;

    public TrainerResourcesHandler(ServiceAccessor owner, PassableChecker trainerFilter) {
        this.owner = owner;
        this.trainerFilter = trainerFilter;
    }

    @Override
    public void onSuccess(Object result) {
        List providers = (List) result;
        if (providers != null) {
            PassableChecker filter = this.trainerFilter;
            // Keeps only the resources whose trainer metadata passes the filter
            ArrayList<CoordinateGeofence> accepted = new ArrayList<>();
            Iterator iterator = providers.iterator();
            while (iterator.hasNext()) {
                // Every element is cast to CoordinateGeofence, so an element of any other type
                // throws ClassCastException.
                CoordinateGeofence resource = (CoordinateGeofence) iterator.next();
                if (!resource.getCustomFields().containsKey("trainer_metadata")) {
                    continue;
                }
                String metadata = (String) resource.getCustomFields().get("trainer_metadata");
                if (metadata == null || !filter.isPassable(metadata)) {
                    continue;
                }
                accepted.add(resource);
            }
            // Accepted resources go after whatever the list already holds, and repeated calls can
            // add the same resource again.
            filter.list.addAll(accepted);
            ((ServiceAccessorImpl) this.owner).service.calibrationHelper =
                new GeofencePolygonIndex(filter.list, new BuildingPolygonsProvider());
        } else {
            ((ServiceAccessorImpl) this.owner).service.calibrationHelper =
                new GeofencePolygonIndex(this.trainerFilter.list, new BuildingPolygonsProvider());
        }

    }

    @Override
    public void onFailure(Error error) {
        ServiceAccessorImpl accessor = (ServiceAccessorImpl) this.owner;
        accessor.service.sendError(error);
        accessor.service.applyState(OutdoorLocationState.STOPPED);
    }
}
