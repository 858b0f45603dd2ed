/*
 * Turns beacon filters into AltBeacon Identifiers, one for each filter and in the same order, by
 * parsing each filter's UUID string with Identifier.parse; an empty list gives an empty list.
 */
package es.zaltaren.sdk.internal;

import org.altbeacon.beacon.Identifier;
import es.zaltaren.sdk.model.location.BeaconFilter;

import java.util.ArrayList;
import java.util.List;

public class BeaconFilterMapper {

    public static List<Identifier> toBeaconIdentifiers(List<BeaconFilter> filters){
        List<Identifier> beaconIdentifiers = new ArrayList<>();
        for(BeaconFilter filter: filters){
            beaconIdentifiers.add(Identifier.parse(filter.getUuid()));
        }
        return beaconIdentifiers;
    }
}
