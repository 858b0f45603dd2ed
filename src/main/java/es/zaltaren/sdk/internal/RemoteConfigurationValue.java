/*
 * Holds three non-null strings and compares, hashes and prints them by value. Two instances with
 * the same name, value and configuration id are therefore interchangeable as set elements or map
 * keys.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * A named value of a remote configuration, together with the id of the configuration it belongs to.
 */
public final class RemoteConfigurationValue {

    public final String name;
    public final String value;
    public final String configurationId;

    public RemoteConfigurationValue(String name, String value, String configurationId) {
        // A null in any of the three arguments is rejected here, which is why hashCode can call
        // each field's hashCode without null checks.
        Intrinsics.checkNotNull(name, "name");
        Intrinsics.checkNotNull(value, "value");
        Intrinsics.checkNotNull(configurationId, "configurationId");
        this.name = name;
        this.value = value;
        this.configurationId = configurationId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RemoteConfigurationValue)) return false;
        RemoteConfigurationValue that = (RemoteConfigurationValue) other;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (!Intrinsics.areEqual(this.value, that.value)) return false;
        if (!Intrinsics.areEqual(this.configurationId, that.configurationId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual multiplier of 31, in the same order that equals
        // compares them, so equal values always hash equally.
        int result = name.hashCode();
        result = 31 * result + value.hashCode();
        result = 31 * result + configurationId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RemoteConfigurationValue(name=" + name + ", value=" + value +
                ", configurationId=" + configurationId + ')';
    }
}
