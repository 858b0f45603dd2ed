/*
 * Holds the identity, timestamps and custom string fields shared by cartography and calibration
 * resources, and lets subclasses fill them in two ways: from a Builder, where a null value leaves
 * the default, or from a Parcel. Subclasses call writeResourceToParcel before writing their own
 * fields, and call the Parcel constructor first when reading, so the shared fields lead every
 * parcel in one fixed order. Builders carry times as Date, and the resource stores them as epoch
 * milliseconds. Equality and hashing cover all four shared fields and require the exact same
 * runtime class.
 */
package es.zaltaren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the identified resources of the cartography (buildings, floors, POIs, categories...):
 * identifier, creation and update times and custom fields.
 */
public abstract class Resource implements Parcelable {

    public String identifier = "";
    /** Milliseconds since the epoch; 0 when unknown. */
    public long createdAt = 0L;
    public long updatedAt = 0L;
    /**
     * Assigned by reference from the builder, so the resource and whoever built it share one map.
     */
    public Map<String, String> customFields = new HashMap<>();

    protected Resource(Builder builder) {
        if (builder.identifier != null) {
            identifier = builder.identifier;
        }
        // A null date keeps 0; getTime turns the Date into epoch milliseconds.
        if (builder.createdAt != null) {
            createdAt = builder.createdAt.getTime();
        }
        if (builder.updatedAt != null) {
            updatedAt = builder.updatedAt.getTime();
        }
        if (builder.customFields != null) {
            customFields = builder.customFields;
        }
    }

    /**
     * Reads what subclasses write first: identifier, updatedAt, createdAt, custom fields.
     */
    @SuppressWarnings("unchecked")
    protected Resource(Parcel in) {
        identifier = in.readString();
        // updatedAt is read before createdAt, matching writeResourceToParcel; swapping the order
        // on either side would silently exchange the two times.
        updatedAt = in.readLong();
        createdAt = in.readLong();
        Map<String, String> fields = (Map<String, String>) in.readSerializable();
        // A null read falls back to an empty map, so customFields is never null after
        // unparcelling.
        customFields = fields != null ? fields : new HashMap<String, String>();
    }

    /**
     * Writes the fields {@link #Resource(Parcel)} reads.
     */
    protected final void writeResourceToParcel(Parcel dest) {
        dest.writeString(identifier);
        dest.writeLong(updatedAt);
        dest.writeLong(createdAt);
        // The cast requires a Serializable map such as the default HashMap; any other Map
        // implementation throws ClassCastException here.
        dest.writeSerializable((Serializable) customFields);
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final Date getUpdatedAt() {
        return new Date(updatedAt);
    }

    public final Map<String, String> getCustomFields() {
        return customFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a Building and a Floor with the same identifier
        // and times are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        Resource that = (Resource) o;
        if (createdAt != that.createdAt || updatedAt != that.updatedAt) return false;
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;
        return customFields != null ? customFields.equals(that.customFields) : that.customFields == null;
    }

    @Override
    public int hashCode() {
        int result = identifier != null ? identifier.hashCode() : 0;
        // Folds the 64-bit value into 32 bits. For createdAt = 2^32 + 5, the high half 1 is XORed
        // with the low half 5, giving 4.
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + (int) (updatedAt ^ (updatedAt >>> 32));
        return 31 * result + (customFields != null ? customFields.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Resource{identifier='" + identifier + "', createdAt=" + createdAt + ", updatedAt=" + updatedAt
                + ", customFields=" + customFields + '}';
    }

    /**
     * Builder base; T is the type its setters return (the concrete builder, so chains keep its
     * type, or Resource.Builder itself). A null value leaves the resource's default.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public abstract static class Builder<T extends Builder> {
        public String identifier;
        public Date createdAt;
        public Date updatedAt;
        public Map<String, String> customFields;

        public Builder() {
        }

        public Builder(Resource resource) {
            identifier = resource.identifier;
            // A resource time of 0 becomes Date(0), not null, so building from this builder again
            // yields 0.
            createdAt = new Date(resource.createdAt);
            updatedAt = new Date(resource.updatedAt);
            customFields = resource.customFields;
        }

        public T identifier(String identifier) {
            this.identifier = identifier;
            // This unchecked cast holds only when T is the builder's actual class or a supertype
            // of it.
            return (T) this;
        }

        public T createdAt(Date createdAt) {
            this.createdAt = createdAt;
            return (T) this;
        }

        public T updatedAt(Date updatedAt) {
            this.updatedAt = updatedAt;
            return (T) this;
        }

        public T customFields(Map<String, String> customFields) {
            this.customFields = customFields;
            return (T) this;
        }
    }
}
