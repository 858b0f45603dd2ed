package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Location;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class LocationContext {
    public final Location       location;
    public final List<RealtimeFoundItem>
                                foundItems;
    public RealtimePosition     realtimePosition;
    public Building             building;

    public LocationContext(Location location) {
        // location is required. foundItems starts empty and mutable, while realtimePosition and building
        // stay null until assigned.
        Intrinsics.checkNotNull(location, "location");
        this.location = location;
        this.foundItems = new ArrayList<>();
    }
}
