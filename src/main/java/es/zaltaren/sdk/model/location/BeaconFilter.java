/*
 * Holds one beacon UUID string, built through a Builder and carried across Android process
 * boundaries as a Parcel. The UUID may be null: equals and hashCode both handle that case, and the
 * parcel round trip writes and reads a single string, so a null stays null.
 */
package es.zaltaren.sdk.model.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Restricts BLE positioning to the beacons of one proximity UUID.
 */
public class BeaconFilter implements Parcelable {

    private final String uuid;

    public BeaconFilter(Builder builder) {
        this.uuid = builder.uuid;
    }

    public final String getUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BeaconFilter that = (BeaconFilter) o;
        // Null-aware comparison: two filters with null UUIDs are equal, which agrees with hashCode
        // returning 0 for null.
        return uuid != null ? uuid.equals(that.uuid) : that.uuid == null;
    }

    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "BeaconFilter{uuid='" + uuid + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
    }

    public static final Creator<BeaconFilter> CREATOR = new Creator<BeaconFilter>() {
        @Override
        public BeaconFilter createFromParcel(Parcel in) {
            // Rebuilds through the Builder, so a parceled filter is made the same way as a new
            // one; the one string read matches the one string written.
            return new Builder().uuid(in.readString()).build();
        }

        @Override
        public BeaconFilter[] newArray(int size) {
            return new BeaconFilter[size];
        }
    };

    public static final class Builder {
        private String uuid;

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public BeaconFilter build() {
            return new BeaconFilter(this);
        }
    }
}
