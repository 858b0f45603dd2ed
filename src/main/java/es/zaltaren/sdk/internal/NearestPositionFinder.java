package es.zaltaren.sdk.internal;

import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NearestPositionFinder {

    public List<? extends MovableBuilding> candidates;

    public NearestPositionFinder() {
        this.candidates = CollectionsKt.emptyList();
    }

    /**
     * Returns null when there are no candidates. Sorting a copy leaves candidates unchanged,
     * though distances are recomputed on every comparison.
     */
    public final MovableBuilding findNearest(Location location) {
        if (candidates.isEmpty()) {
            return null;
        }

        List<MovableBuilding> mCandidates = new ArrayList<MovableBuilding>(candidates);
        CollectionsKt.sortWith(mCandidates, (Comparator<MovableBuilding>) (first, second) ->
                Double.compare(BuildingDistanceCalculator.distanceToBuilding(first, location),
                        BuildingDistanceCalculator.distanceToBuilding(second, location)));

        return mCandidates.get(0);
    }

}
