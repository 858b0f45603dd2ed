package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.internal.BeaconTypes.BeaconIdentifier;
import es.zaltaren.sdk.model.location.BeaconFilter;

import java.util.ArrayList;
import java.util.List;

public class BeaconFilterMapper {

    public static List<BeaconIdentifier> toBeaconIdentifiers(List<BeaconFilter> filters){
        List<BeaconIdentifier> beaconIdentifiers = new ArrayList<>();
        // Only each filter's UUID is kept, and output order matches input order. A null list
        // throws NullPointerException.
        for(BeaconFilter filter: filters){
            beaconIdentifiers.add(BeaconIdentifier.fromUuid(filter.getUuid()));
        }
        return beaconIdentifiers;
    }
}
