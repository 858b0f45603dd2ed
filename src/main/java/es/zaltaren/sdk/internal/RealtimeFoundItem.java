/*
 * Value holder for one item found in real time: its id, type, latitude and longitude, optional x
 * and y positions, and the id of the realtime position it belongs to. Equality, hashing and text
 * form all cover the seven fields together.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;

public final class RealtimeFoundItem {

    public final String id;
    public final String type;
    public final double latitude;
    public final double longitude;
    /**
     * positionX and positionY may be null and stay mutable; since hashCode reads them, changing
     * one changes the item's hash.
     */
    public Double positionX;
    public Double positionY;
    public final String realtimePositionId;

    public RealtimeFoundItem(String id, String type, double latitude, double longitude, Double positionX, Double positionY, String realtimePositionId) {
        // A null id, type or realtimePositionId is rejected here with an exception; the
        // coordinates are primitives and the positions may be null.
        Intrinsics.checkNotNull(id, "id");
        Intrinsics.checkNotNull(type, "type");
        Intrinsics.checkNotNull(realtimePositionId, "realtimePositionId");
        this.id = id;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.positionX = positionX;
        this.positionY = positionY;
        this.realtimePositionId = realtimePositionId;
    }

    @Override
    public String toString() {
        return "RealtimeFoundItem(" +
                "id=" + this.id +
                ", type=" + this.type +
                ", lat=" + this.latitude +
                ", long=" + this.longitude +
                ", x=" + this.positionX +
                ", y=" + this.positionY +
                ", realtimePositionId=" + this.realtimePositionId + ")";
    }

    @Override
    public int hashCode() {
        // Each field, in declaration order, folds in as result*31 plus its hash; e.g. fields
        // hashing to 1 and 2 give 1*31+2 = 33 before the next step.
        int result = (((this.id.hashCode() * 31 + this.type.hashCode()) * 31 + Double.hashCode(this.latitude)) * 31
                + Double.hashCode(this.longitude)) * 31;
        Double positionX = this.positionX;
        // A null position contributes 0, matching equals, which treats two nulls as equal.
        result = (result + (positionX == null ? 0 : positionX.hashCode())) * 31;
        Double positionY = this.positionY;
        return (result + (positionY != null ? positionY.hashCode() : 0)) * 31 + this.realtimePositionId.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RealtimeFoundItem)) {
            return false;
        } else if (!Intrinsics.areEqual(this.id, (Object)((RealtimeFoundItem)other).id)) {
            return false;
        } else if (!Intrinsics.areEqual(this.type, (Object)((RealtimeFoundItem)other).type)) {
            // Coordinates are boxed and compared with Double.equals, so NaN equals NaN while 0.0
            // and -0.0 differ, in line with Double.hashCode above.
            return false;
        } else if (!Intrinsics.areEqual(this.latitude, (Object)((RealtimeFoundItem)other).latitude)) {
            return false;
        } else if (!Intrinsics.areEqual(this.longitude, (Object)((RealtimeFoundItem)other).longitude)) {
            return false;
        } else if (!Intrinsics.areEqual(this.positionX, (Object)((RealtimeFoundItem)other).positionX)) {
            return false;
        } else if (!Intrinsics.areEqual(this.positionY, (Object)((RealtimeFoundItem)other).positionY)) {
            return false;
        } else {
            return Intrinsics.areEqual(this.realtimePositionId, (Object)((RealtimeFoundItem)other).realtimePositionId);
        }
    }

}
