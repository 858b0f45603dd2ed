package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.internal.BeaconTypes.RankedItem;

import java.util.Comparator;

public class RankedItemComparator implements Comparator<RankedItem> {
    @Override
    public int compare(RankedItem o1, RankedItem o2){
        // The operands are swapped, so items sort by x() descending, largest first.
        return Integer.valueOf(o2.x()).compareTo(o1.x());
    }
}
