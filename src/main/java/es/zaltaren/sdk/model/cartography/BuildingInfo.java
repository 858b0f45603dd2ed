/*
 * Groups a building with its floors, indoor and outdoor POIs, geofences and events. The builder
 * fills it, and every collection defaults to an empty ArrayList that only a null builder value
 * leaves in place; the building itself has no default and may be null. Collections are held by
 * reference, not copied.
 */
package es.zaltaren.sdk.model.cartography;

import java.util.ArrayList;
import java.util.Collection;

import es.zaltaren.sdk.v1.ZaltarenEvent;

/**
 * A building with everything placed in it: floors, indoor and outdoor POIs, geofences and events.
 */
public class BuildingInfo {

    public Building building;
    public Collection<Floor> floors = new ArrayList<>();
    public Collection<Poi> indoorPOIs = new ArrayList<>();
    public Collection<Poi> outdoorPOIs = new ArrayList<>();
    public Collection<Geofence> geofences = new ArrayList<>();
    public Collection<ZaltarenEvent> events = new ArrayList<>();

    public BuildingInfo(Builder builder) {
        // Unlike the collections, a null building is stored as is.
        building = builder.building;
        // A non-null collection is kept by reference, so later changes made through any other
        // holder of it show in this info.
        if (builder.floors != null) floors = builder.floors;
        if (builder.indoorPOIs != null) indoorPOIs = builder.indoorPOIs;
        if (builder.outdoorPOIs != null) outdoorPOIs = builder.outdoorPOIs;
        if (builder.geofences != null) geofences = builder.geofences;
        if (builder.events != null) events = builder.events;
    }

    public final Building getBuilding() {
        return building;
    }

    public final Collection<Floor> getFloors() {
        return floors;
    }

    public final Collection<Poi> getIndoorPOIs() {
        return indoorPOIs;
    }

    public final Collection<Poi> getOutdoorPOIs() {
        return outdoorPOIs;
    }

    @Override
    public String toString() {
        // Prints only the building and floors; POIs, geofences and events are left out.
        return "BuildingInfo{building=" + building + ", floors=" + floors + '}';
    }

    /**
     * A null collection leaves the info's empty default.
     */
    public static class Builder {
        public Building building;
        public Collection<Floor> floors;
        public Collection<Poi> indoorPOIs;
        public Collection<Poi> outdoorPOIs;
        public Collection<Geofence> geofences;
        public Collection<ZaltarenEvent> events;

        public Builder() {
        }

        /**
         * Copies references only, so the new builder and any info it builds share this info's
         * collections.
         */
        public Builder(BuildingInfo info) {
            building = info.building;
            floors = info.floors;
            indoorPOIs = info.indoorPOIs;
            outdoorPOIs = info.outdoorPOIs;
            geofences = info.geofences;
            events = info.events;
        }

        public Builder building(Building building) {
            this.building = building;
            return this;
        }

        public Builder floors(Collection<Floor> floors) {
            this.floors = floors;
            return this;
        }

        public Builder indoorPOIs(Collection<Poi> indoorPOIs) {
            this.indoorPOIs = indoorPOIs;
            return this;
        }

        public Builder outdoorPOIs(Collection<Poi> outdoorPOIs) {
            this.outdoorPOIs = outdoorPOIs;
            return this;
        }

        public Builder geofences(Collection<Geofence> geofences) {
            this.geofences = geofences;
            return this;
        }

        public Builder events(Collection<ZaltarenEvent> events) {
            this.events = events;
            return this;
        }

        /**
         * Repeated builds each make a new info, and all of them share the builder's collections.
         */
        public BuildingInfo build() {
            return new BuildingInfo(this);
        }
    }
}
