package es.zaltaren.sdk.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The debug options set through ZaltarenSdk.setDebugOption, by name.
 */
public class InternalOptions {
    public final Map<String, String> debugOptions = new HashMap<>();

    /**
     * Whether realtime uploads mark their positions as volatile: the "realtime_volatile_data"
     * option set to true.
     */
    public boolean realtimeVolatileData() {
        return Boolean.parseBoolean(debugOptions.get("realtime_volatile_data"));
    }
}
