package es.zaltaren.sdk.internal;

import java.util.Objects;

/**
 * Indoor part of a realtime position: cartesian bearing and coordinates on a floor of a building.
 */
public final class IndoorPosition {
    public final double cartesianBearingDegrees;
    public final double x;
    public final double y;
    public final String buildingId;
    public final String floorId;

    public IndoorPosition(double cartesianBearingDegrees, double x, double y, String buildingId, String floorId) {
        this.cartesianBearingDegrees = cartesianBearingDegrees;
        this.x = x;
        this.y = y;
        this.buildingId = buildingId;
        this.floorId = floorId;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IndoorPosition)) {
            return false;
        }
        IndoorPosition that = (IndoorPosition) obj;
        return Double.compare(cartesianBearingDegrees, that.cartesianBearingDegrees) == 0
                && Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0
                && Objects.equals(buildingId, that.buildingId) && Objects.equals(floorId, that.floorId);
    }

    @Override public int hashCode() {
        return Objects.hash(cartesianBearingDegrees, x, y, buildingId, floorId);
    }

    @Override public String toString() {
        return "RealtimePositionIndoor(cartesianBearingDegrees=" + cartesianBearingDegrees + ", x=" + x + ", y=" + y
                + ", buildingId=" + buildingId + ", floorId=" + floorId + ")";
    }
}
