/*
 * Value object for an indoor position (bearing, x, y, building identifier and floor identifier)
 * with field-by-field equality, hashing and a readable text form.
 */
package es.zaltaren.sdk.internal;

import java.util.Objects;

public final class RealtimePositionIndoor {
    /**
     * Angle of the user in the building, in degrees.
     */
    public double cartesianBearingDegrees;
    /**
     * X coordinate of the user.
     */
    public double x;
    /**
     * Y coordinate of the user.
     */
    public double y;
    /**
     * Identifier of the building where is the user.
     */
    public String buildingId;
    /**
     * Identifier of the floor where is the user.
     */
    public String floorId;

    public RealtimePositionIndoor(double cartesianBearingDegrees, double x, double y, String buildingId, String floorId) {
        this.cartesianBearingDegrees = cartesianBearingDegrees;
        this.x = x;
        this.y = y;
        this.buildingId = buildingId;
        this.floorId = floorId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RealtimePositionIndoor)) {
            return false;
        }
        RealtimePositionIndoor other = (RealtimePositionIndoor) o;
        // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
        // This matches Double.hashCode in hashCode.
        if (Double.compare(cartesianBearingDegrees, other.cartesianBearingDegrees) != 0) {
            return false;
        }
        if (Double.compare(x, other.x) != 0) {
            return false;
        }
        if (Double.compare(y, other.y) != 0) {
            return false;
        }
        // Identifiers may be null here, because Objects.equals treats two nulls as equal.
        if (!Objects.equals(buildingId, other.buildingId)) {
            return false;
        }
        return Objects.equals(floorId, other.floorId);
    }

    @Override
    public int hashCode() {
        // Combines the five fields in declaration order with the multiplier 31. Unlike equals, it
        // calls hashCode on buildingId and floorId directly, so both must be non-null or a
        // NullPointerException is thrown.
        return (((Double.hashCode(cartesianBearingDegrees) * 31 + Double.hashCode(x)) * 31 + Double.hashCode(y)) * 31
                + buildingId.hashCode()) * 31 + floorId.hashCode();
    }

    @Override
    public String toString() {
        return "RealtimePositionIndoor(cartesianBearingDegrees=" + cartesianBearingDegrees + ", x=" + x + ", y=" + y
                + ", buildingId=" + buildingId + ", floorId=" + floorId + ")";
    }
}
