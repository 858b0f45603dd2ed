package es.zaltaren.sdk.internal;

import java.util.List;

public final class RealtimeHolder {
    public RealtimePosition realtimePosition;
    public List<RealtimeFoundItem> entries;

    /**
     * When realtimePosition is unset, yj.h_2.q receives the field name before null is returned.
     */
    public final RealtimePosition getRealtimePosition() {
        RealtimePosition realtimePosition1 = realtimePosition;
        if (realtimePosition1 != null) {
            return realtimePosition1;
        } else {
            yj.h_2.q("realtimePosition");
            return null;
        }
    }
}
