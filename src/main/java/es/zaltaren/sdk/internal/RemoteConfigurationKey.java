/*
 * Immutable key made of an organization id and a date string; two keys are equal only when both
 * strings match, and hashCode combines the same two fields, so it can serve as a map key.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * A KEY to identify a remote configuration
 */
public final class RemoteConfigurationKey  {
    public final String organizationId;
    public final String date;

    public RemoteConfigurationKey(String organizationId, String date) {
        // Both fields are null-checked here, so hashCode can call hashCode on them directly.
        Intrinsics.checkNotNullParameter(organizationId, "organizationId");
        Intrinsics.checkNotNullParameter(date, "date");
        this.organizationId = organizationId;
        this.date = date;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RemoteConfigurationKey)) return false;

        RemoteConfigurationKey oM = (RemoteConfigurationKey) other;
        if(!Intrinsics.areEqual(this.organizationId, oM.organizationId)) return false;
        // The date is compared as text, so two strings written differently for the same day form
        // different keys.
        if(!Intrinsics.areEqual(this.date, oM.date)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = this.organizationId.hashCode();
        hash = hash * 31 + this.date.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "RemoteConfiguration(" +
                "organizationId=" + this.organizationId + ", " +
                "date=" + this.date +
                ")";
    }
}
