/*
 * A value object of MAC strings plus a type, both null-checked at construction. Equality and
 * hashing use both fields. Because list equality is ordered, the same MACs in a different order
 * make an unequal instance.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ScansData {
    public final List<String> macs;
    public final String type;

    public ScansData(List<String> macs, String type) {
        Intrinsics.checkNotNullParameter(macs, "macs");
        Intrinsics.checkNotNullParameter(type, "type");
        this.macs = macs;
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScansData)) {
            return false;
        }
        ScansData o = (ScansData) other;
        if (!Intrinsics.areEqual(macs, o.macs)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, o.type)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = macs.hashCode();
        // Combined with the usual factor 31: the hash is macs.hashCode() * 31 + type.hashCode().
        result = (result * 31) + type.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ScansData(" +
                "macs=" + macs + ", " +
                "type=" + type +
                ')';
    }
}
