/*
 * A value record of one device position snapshot with optional indoor and outdoor parts, built
 * from a Location by Factory.create. create derives the id, formats the numeric fields through
 * NumberUtils and requires at least one of indoor and outdoor. The constructor rejects nulls in
 * the six string fields. equals and hashCode both cover all fifteen fields, so equal positions
 * hash equally.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Location;

import kotlin.jvm.internal.Intrinsics;

public final class RealtimePosition {
    public static final Factory Factory = new Factory();
    public final String positionId;
    public final String userEmail;
    public final long sessionId;
    public final long timestamp;
    public final String provider;
    public final String deviceId;
    public final double latitude;
    public final double longitude;
    public final double accuracy;
    /**
     * The bearing and quality fields are not final. Changing them changes equals and hashCode, so
     * a position must not be changed while it sits in a hash-based collection.
     */
    public double bearingDegrees;
    public double bearingRadians;
    public String quality;
    public String bearingQuality;
    public final IndoorPosition indoor;
    public final OutdoorPosition outdoor;

    public RealtimePosition(
            String positionId,
            String userEmail,
            long sessionId,
            long timestamp,
            String provider,
            String deviceId,
            double latitude,
            double longitude,
            double accuracy,
            double bearingDegrees,
            double bearingRadians,
            String quality,
            String bearingQuality,
            IndoorPosition indoor,
            OutdoorPosition outdoor) {
        super();
        // Kotlin's check throws on a null argument; indoor and outdoor are the only reference
        // parameters allowed to be null.
        Intrinsics.checkNotNullParameter(positionId, "id");
        Intrinsics.checkNotNullParameter(userEmail, "userEmail");
        Intrinsics.checkNotNullParameter(provider, "provider");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(quality, "quality");
        Intrinsics.checkNotNullParameter(bearingQuality, "bearingQuality");
        this.positionId = positionId;
        this.userEmail = userEmail;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.provider = provider;
        this.deviceId = deviceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.bearingDegrees = bearingDegrees;
        this.bearingRadians = bearingRadians;
        this.quality = quality;
        this.bearingQuality = bearingQuality;
        this.indoor = indoor;
        this.outdoor = outdoor;
    }

    public static final class Factory {
        /**
         * Mask bit 8 forces indoor to null and bit 0x10 forces outdoor to null. Mask 0x18 clears
         * both and always throws, while mask 0 keeps whatever was passed.
         */
        public static RealtimePosition create(
                Factory $this,
                String userEmail,
                long sessionId,
                Location location,
                IndoorPosition indoor,
                OutdoorPosition outdoor,
                int mask) {
            // Set bits in mask mark the positions left to their default null.
            if ((mask & 8) != 0) {
                indoor = null;
            }
            if ((mask & 0x10) != 0) {
                outdoor = null;
            }
            // Checked before the Location is read, so this throws even when location is null.
            if (indoor == null && outdoor == null) {
                throw new IllegalStateException("Both indoor and outdoor can't be null");
            }

            // The id is the device id followed directly by the time, with no separator: device
            // "dev42" at time 1234 gives "dev421234".
            String mockId = String.format("%s%d", location.getDeviceId(), location.getTime());
            long mockTs = location.getTime();
            String mockProvider = location.getProvider();
            String mockDeviceId = location.getDeviceId();

            // Latitude and longitude go through formatDecimals with 7 decimals, and accuracy and
            // both bearings with 2. bearingDegrees is read from getBearing and bearingRadians from
            // getCartesianBearing, two separate bearings.
            double lat = NumberUtils.formatDecimals(7, location.getCoordinate().getLatitude());
            double lon = NumberUtils.formatDecimals(7, location.getCoordinate().getLongitude());
            double acc = NumberUtils.formatDecimals(2, location.getAccuracy());
            double mockBearingDegrees = NumberUtils.formatDecimals(2, location.getBearing().degrees());
            double mockBearingRadians = NumberUtils.formatDecimals(2, location.getCartesianBearing().radians());
            // Both quality values are kept as their toString text.
            String qual = location.getQuality().toString();
            String bearingQuality = location.getBearingQuality().toString();
            return new RealtimePosition(mockId, userEmail, sessionId, mockTs, mockProvider, mockDeviceId, lat, lon, acc, mockBearingDegrees, mockBearingRadians, qual, bearingQuality, indoor, outdoor);
        }
    }

    @Override
    public String toString() {
        return "RealtimePosition(id=" + this.positionId + ", userEmail=" + this.userEmail + ", sessionId=" + this.sessionId + ", timestamp=" + this.timestamp + ", provider=" + this.provider + ", deviceId=" + this.deviceId + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", accuracy=" + this.accuracy + ", bearingDegrees=" + this.bearingDegrees + ", bearingRadians=" + this.bearingRadians + ", quality=" + this.quality + ", bearingQuality=" + this.bearingQuality + ", indoor=" + this.indoor + ", outdoor=" + this.outdoor + ")";
    }

    @Override
    public final int hashCode() {
        // Folds each field's hash with multiplier 31 in declaration order, using 0 for a null
        // indoor or outdoor. The double fields use Double.hashCode, which matches the boxed
        // comparison in equals.
        return (((((((((((((positionId.hashCode() * 31
                + userEmail.hashCode()) * 31
                + Long.hashCode(sessionId)) * 31
                + Long.hashCode(timestamp)) * 31
                + provider.hashCode()) * 31
                + deviceId.hashCode()) * 31
                + Double.hashCode(latitude)) * 31
                + Double.hashCode(longitude)) * 31
                + Double.hashCode(accuracy)) * 31
                + Double.hashCode(bearingDegrees)) * 31
                + Double.hashCode(bearingRadians)) * 31
                + quality.hashCode()) * 31
                + bearingQuality.hashCode()) * 31
                + (this.indoor == null ? 0 : this.indoor.hashCode())) * 31
                + (this.outdoor == null ? 0 : this.outdoor.hashCode());
    }

    @Override
    public final boolean equals(Object other) {
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (this == other) {
            return true;
        } else if (!(other instanceof RealtimePosition)) {
            return false;
        } else {
            RealtimePosition position = (RealtimePosition) other;
            if (!Intrinsics.areEqual(this.positionId, position.positionId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.userEmail, position.userEmail)) {
                return false;
            } else if (this.sessionId != position.sessionId) {
                return false;
            } else if (this.timestamp != position.timestamp) {
                return false;
            } else if (!Intrinsics.areEqual(this.provider, position.provider)) {
                return false;
            } else if (!Intrinsics.areEqual(this.deviceId, position.deviceId)) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.latitude, (Object) position.latitude)) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.longitude, (Object) position.longitude)) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.accuracy, (Object) position.accuracy)) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.bearingDegrees, (Object) position.bearingDegrees)) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.bearingRadians, (Object) position.bearingRadians)) {
                return false;
            } else if (!Intrinsics.areEqual(this.quality, position.quality)) {
                return false;
            } else if (!Intrinsics.areEqual(this.bearingQuality, position.bearingQuality)) {
                return false;
            } else if (!Intrinsics.areEqual(this.indoor, position.indoor)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.outdoor, position.outdoor);
            }
        }
    }
}
