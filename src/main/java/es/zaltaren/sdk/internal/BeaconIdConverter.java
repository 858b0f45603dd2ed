package es.zaltaren.sdk.internal;

import org.altbeacon.beacon.Beacon;

/**
 * The number a beacon goes by in the positioning messages and the building's model:
 * major << 16 | minor.
 */
public final class BeaconIdConverter {

    public static long toId(Beacon beacon) {
        return ((long) beacon.getId2().toInt() << 16) | beacon.getId3().toInt();
    }
}
