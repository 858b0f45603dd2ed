/*
 * Picks, among the candidate buildings set beforehand, the one closest to a location as measured
 * by BuildingDistanceCalculator; with no candidates it returns null.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;

import es.zaltaren.sdk.model.cartography.Building;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NearestPositionFinder {

    public List<? extends Building> candidates;

    public NearestPositionFinder() {
        this.candidates = CollectionsKt.emptyList();
    }

    public final void setCandidates(List<? extends Building> candidates) {
        this.candidates = candidates;
    }

    public final Building findNearestBuilding(Location location) {
        if (candidates.isEmpty()) {
            return null;
        }

        // Sorting a copy leaves the list given to setCandidates in its order; distances are
        // recomputed on every comparison.
        List<Building> mCandidates = new ArrayList<Building>(candidates);
        CollectionsKt.sortWith(mCandidates, (Comparator<Building>) (first, second) ->
                Double.compare(BuildingDistanceCalculator.distanceToBuilding(first, location),
                        BuildingDistanceCalculator.distanceToBuilding(second, location)));

        // Ascending order puts the shortest distance first, e.g. distances 40, 12, 75 give the 12
        // one.
        return mCandidates.get(0);
    }

}
