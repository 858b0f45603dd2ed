/*
 * Holds a realtime position with a list of found items. The position getter throws, rather than
 * returning null, while the position is unset.
 */
package es.zaltaren.sdk.internal;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class RealtimeHolder {
    public RealtimePosition realtimePosition;
    public List<RealtimeFoundItem> entries;

    /**
     * When realtimePosition is unset, this throws UninitializedPropertyAccessException naming the field.
     */
    public final RealtimePosition getRealtimePosition() {
        // The field is read once, so the check and the return use the same value.
        RealtimePosition realtimePosition1 = realtimePosition;
        if (realtimePosition1 != null) {
            return realtimePosition1;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("realtimePosition");
            return null;
        }
    }
}
