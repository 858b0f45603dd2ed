/*
 * Immutable pair of a building id and a match count, with value equality on both fields and a
 * hashCode from the same fields, so equal instances behave alike in sets and as map keys.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * A BUILDING MATCH, which is compose of a buildingId and the number of matches of that building.
 */
public final class BuildingMatches {
    public final String buildingId;
    public final int matches;

    public BuildingMatches(String buildingId, int matches) {
        // Rejecting a null id here lets hashCode call buildingId.hashCode() without a null check.
        Intrinsics.checkNotNullParameter(buildingId, "buildingId");
        this.buildingId = buildingId;
        this.matches = matches;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BuildingMatches)) return false;

        BuildingMatches oM = (BuildingMatches) other;
        if(!Intrinsics.areEqual(this.buildingId, oM.buildingId)) return false;
        if(this.matches != oM.matches) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = this.buildingId.hashCode();
        // Example: two matches objects for the same id but counts 2 and 3 are unequal and almost
        // always hash differently.
        hash = hash * 31 + Integer.hashCode(this.matches);
        return hash;
    }

    @Override
    public String toString() {
        return "BuildingMatches(" +
                "buildingId=" + this.buildingId + ", " +
                "matches=" + this.matches +
                ")";
    }
}
