/*
 * Completes a building fetch. It takes the received ExtendedBuildingInfo and rebuilds it with
 * indoor and outdoor POIs that have categories attached under the POI filter, plus geofences
 * converted from the building's markers. It delivers the result to the parent task's handler and
 * then, if the request settings ask for it, starts caching floor images.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RequestResultHandler extends DelegatingHandler<ExtendedBuildingInfo> {

    /**
     * Reaches the parent task, whose client, result handler and request are all used in onSuccess.
     */
    public final FetchTask.Callback parentCallback;

    public RequestResultHandler(FetchTask.Callback parentCallback, Handler<BuildingInfo> callback, Collection<PoiCategory> poiFilter) {
        super(callback);
        this.parentCallback = parentCallback;
        this.poiFilter = poiFilter;

    }

    /**
     * Passed to attachCategoriesToPois for both the indoor and the outdoor POI lists.
     */
    public final Collection<PoiCategory> poiFilter;

    @Override
    public void onSuccess(ExtendedBuildingInfo data) {
        final List<Floor> floorsToPreload;

        BuildingInfo buildingInfo;
        ExtendedBuildingInfo.BuildingInfoBuilder buildingInfoBuilder;
        List<Geofence> geofences;

        // Seeded from the received data, so fields not replaced below carry over unchanged.
        buildingInfoBuilder = new ExtendedBuildingInfo.BuildingInfoBuilder(data);

        buildingInfoBuilder.withIndoorPOIs(
            CommunicationManagerImpl.attachCategoriesToPois(parentCallback.task.client, poiFilter, data.getIndoorPOIs()));

        buildingInfoBuilder.withOutdoorPOIs(
            CommunicationManagerImpl.attachCategoriesToPois(parentCallback.task.client, poiFilter, data.getOutdoorPOIs()));

        // Builds the geofences from the building and its markers using the task's client.
        List<Geofence> points = CommunicationManagerImpl.convertAreasToPoints(parentCallback.task.client, data.getBuilding(), data.markers);
        // Geofences are built from the markers
        geofences = new ArrayList<>();
        geofences.addAll(points);
        buildingInfoBuilder.withGeofences(geofences);

        // The floors are copied into a new list from this rebuilt instance before the result is
        // handed out.
        buildingInfo = new ExtendedBuildingInfo(buildingInfoBuilder);
        //Hold the floors data to preloadImages the images.
        floorsToPreload = new ArrayList<>(buildingInfo.getFloors());

        //Complete the request
        parentCallback.task.handler.onSuccess(buildingInfo);

        //Lets start the image caching if requested.
        boolean preloadImages = ((NetworkOptionsData)parentCallback.task.request.buildSettings()).preloadImages;
        // Preloading starts only after the handler has received the result. buildSettings is
        // called again to pass the settings to the image download.
        if (preloadImages) {
            parentCallback.task.client.repository.downloadFloorImagesToCache(
                floorsToPreload, parentCallback.task.request.buildSettings());
        }
    }

}
