// Stand-in for the Android Beacon Library's (org.altbeacon:android-beacon-library) Region, which the registry does not serve.
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A set of beacons named by up to three identifiers; a null identifier matches any value. */
public class Region {
    private final String uniqueId;
    private final List<Identifier> identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        this.uniqueId = uniqueId;
        this.identifiers = Arrays.asList(id1, id2, id3);
    }

    boolean matchesBeacon(Beacon beacon) {
        for (int i = 0; i < identifiers.size(); i++) {
            Identifier wanted = identifiers.get(i);
            if (wanted != null && !wanted.equals(beacon.getIdentifier(i))) {
                return false;
            }
        }
        return true;
    }

    /** Regions are told apart by their unique id. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Region && Objects.equals(uniqueId, ((Region) o).uniqueId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uniqueId);
    }

    @Override
    public String toString() {
        return uniqueId + " " + identifiers;
    }
}
