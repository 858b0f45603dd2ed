/*
 * Immutable value holding a building id and a signal-to-noise ratio, with equality, hashing and
 * text all built from both fields.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * Outdoor positioning update with its closest building and signal-to-noise ratio.
 */
public final class OutdoorPosition {
    public final String buildingId;
    public final float snr;
    public OutdoorPosition(String buildingId, float snr) {
        // Rejects a null id; the error message names it closestBuildingId.
        Intrinsics.checkNotNullParameter(buildingId, "closestBuildingId");
        this.buildingId = buildingId;
        this.snr = snr;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OutdoorPosition)) {
            return false;
        }
        OutdoorPosition that = (OutdoorPosition) obj;
        if (!Intrinsics.areEqual(buildingId, that.buildingId)) {
            return false;
        }
        // Compares boxed Float values, which match by bit pattern: NaN equals NaN while 0.0f and
        // -0.0f differ, consistent with floatToIntBits in hashCode.
        if (!Intrinsics.areEqual(Float.valueOf(snr), that.snr)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return 31 * buildingId.hashCode() + Float.floatToIntBits(snr);
    }

    @Override public String toString() {
        return "RealtimePositionOutdoor(closestBuildingId=" + buildingId + ", snr=" + snr + ")";
    }
}
