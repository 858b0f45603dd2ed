package es.zaltaren.sdk.internal;

import org.altbeacon.beacon.Beacon;

import java.util.Comparator;

public class RankedItemComparator implements Comparator<Beacon> {
    @Override
    public int compare(Beacon o1, Beacon o2){
        // The operands are swapped, so beacons sort by RSSI descending, largest first.
        return Integer.valueOf(o2.getRssi()).compareTo(o1.getRssi());
    }
}
