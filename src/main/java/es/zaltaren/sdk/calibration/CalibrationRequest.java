/*
 * Describes one calibration session: the building and floor walked, which sensors are recorded,
 * and the beacon filters. A request is always made from a Builder, obtained from newBuilder() for
 * the defaults or from newBuilder(request) to start from an existing request. build() passes the
 * builder to the constructor, which copies each value into final fields. The beacon filter list is
 * an ArrayList that the getter hands out as it is.
 */
package es.zaltaren.sdk.calibration;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.location.BeaconFilter;

/**
 * What a calibration session records: the floor walked, the sensors and the beacons.
 */
public class CalibrationRequest {

    private final Building building;
    private final Floor floor;
    private final boolean recordWifi;
    private final boolean recordBle;
    private final boolean recordAcc;
    private final boolean recordGyro;
    private final List<BeaconFilter> beaconFilters;

    public CalibrationRequest(Builder builder) {
        building = builder.building;
        floor = builder.floor;
        recordWifi = builder.recordWifi;
        recordBle = builder.recordBle;
        recordAcc = builder.recordAcc;
        recordGyro = builder.recordGyro;
        // The list is copied, so a list passed to Builder.beaconFilters and changed later does not
        // alter this request. The builder never leaves this list null.
        beaconFilters = new ArrayList<>(builder.beaconFilters);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A builder holding a copy of the given request.
     */
    public static Builder newBuilder(CalibrationRequest request) {
        Builder builder = new Builder();
        builder.building = request.building;
        builder.floor = request.floor;
        builder.recordWifi = request.recordWifi;
        builder.recordBle = request.recordBle;
        builder.recordAcc = request.recordAcc;
        builder.recordGyro = request.recordGyro;
        // The new builder shares this request's filter list, but build() copies it again, so the
        // two requests still end up with separate lists.
        builder.beaconFilters = request.beaconFilters;
        return builder;
    }

    public final Building getBuilding() {
        return building;
    }

    public final Floor getFloor() {
        return floor;
    }

    public final boolean isRecordWifi() {
        return recordWifi;
    }

    public final boolean isRecordBle() {
        return recordBle;
    }

    public final boolean isRecordAcc() {
        return recordAcc;
    }

    public final boolean isRecordGyro() {
        return recordGyro;
    }

    /**
     * Returns the internal list itself, not a copy, so any change a caller makes to it shows in
     * this request.
     */
    public final List<BeaconFilter> getBeaconFilters() {
        return beaconFilters;
    }

    @Override
    public String toString() {
        return "CalibrationRequest{building=" + building + ", floor=" + floor + ", recordWifi=" + recordWifi
                + ", recordBle=" + recordBle + ", recordAcc=" + recordAcc + ", recordGyro=" + recordGyro
                + ", beaconFilters=" + beaconFilters + '}';
    }

    /**
     * Wi-Fi and BLE are recorded unless turned off; inertial sensors only when turned on.
     */
    public static final class Builder {
        private Building building;
        private Floor floor;
        /**
         * The four record flags have no builder setters. They keep these defaults unless
         * newBuilder(request) copies another request's flags.
         */
        private boolean recordWifi = true;
        private boolean recordBle = true;
        private boolean recordAcc;
        private boolean recordGyro;
        private List<BeaconFilter> beaconFilters = new ArrayList<>();

        public Builder building(Building building) {
            this.building = building;
            return this;
        }

        public Builder floor(Floor floor) {
            this.floor = floor;
            return this;
        }

        public Builder beaconFilters(List<BeaconFilter> beaconFilters) {
            // A null argument becomes a new empty list, so the constructor's copy never meets
            // null. A non-null list is stored as given until build() copies it.
            this.beaconFilters = beaconFilters != null ? beaconFilters : new ArrayList<BeaconFilter>();
            return this;
        }

        public CalibrationRequest build() {
            return new CalibrationRequest(this);
        }
    }
}
