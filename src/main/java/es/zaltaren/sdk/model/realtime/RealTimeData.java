/*
 * Wraps a list of Location snapshots built through a Builder; the list is stored and returned as
 * given, with no copy.
 */
package es.zaltaren.sdk.model.realtime;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.model.location.Location;

/**
 * The last locations of the devices in a building.
 */
public class RealTimeData {

    private final List<Location> locations;

    public RealTimeData(Builder builder) {
        locations = builder.locations;
    }

    public final List<Location> getLocations() {
        return locations;
    }

    @Override
    public String toString() {
        return "RealTimeData{locations=" + locations + '}';
    }

    public static final class Builder {
        /**
         * Starts empty, so a builder whose locations are never set yields an empty list; passing
         * null stores null.
         */
        private List<Location> locations = new ArrayList<>();

        public Builder locations(List<Location> locations) {
            this.locations = locations;
            return this;
        }

        public RealTimeData build() {
            return new RealTimeData(this);
        }
    }
}
