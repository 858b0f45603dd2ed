/*
 * Immutable map key made of building id, type and numeric id; two keys are equal only when all
 * three match, and hashCode combines the same three fields with the factor 31, so equal keys hash
 * alike. toString labels it "ModelAp".
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * A KEY to identify a ModeL AP
 */
public final class ModelApKey {
    public final String buildingId;
    public final String type;
    public final long id;

    public ModelApKey(String buildingId, String type, long id) {
        // Null building id or type throws at construction, which lets equals and hashCode use them
        // without null checks.
        Intrinsics.checkNotNullParameter(buildingId, "buildingId");
        Intrinsics.checkNotNullParameter(type, "type");
        this.buildingId = buildingId;
        this.type = type;
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ModelApKey)) return false;

        ModelApKey oM = (ModelApKey) other;
        if(!Intrinsics.areEqual(this.buildingId, oM.buildingId)) return false;
        if(!Intrinsics.areEqual(this.type, oM.type)) return false;
        if(this.id != oM.id) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = this.buildingId.hashCode();
        hash = hash * 31 + this.type.hashCode();
        // Long.hashCode folds the upper and lower 32 bits of the id together.
        hash = hash * 31 + Long.hashCode(this.id);
        return hash;
    }

    @Override
    public String toString() {
        return "ModelAp(" +
                "buildingId=" + this.buildingId + ", " +
                "type=" + this.type + ", " +
                "id=" + this.id +
                ")";
    }
}
