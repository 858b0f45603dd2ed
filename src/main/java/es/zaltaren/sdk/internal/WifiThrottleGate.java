/*
 * Holds Wi-Fi throttling state: a counter, a throttled flag that starts as true, and a required
 * callback. The constructor rejects a null callback through Intrinsics.checkNotNull before
 * anything is stored.
 */
package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;

public final class WifiThrottleGate {

    public int throttleCount;
    public final WifiThrottledCallback callback;
    public boolean throttled;

    public WifiThrottleGate(WifiThrottledCallback onWifiThrottledCallback) {
        Intrinsics.checkNotNull(onWifiThrottledCallback, "onWifiThrottledCallback");
        callback = onWifiThrottledCallback;
        throttled = true;
    }

    public interface WifiThrottledCallback {
        void onThrottled();
    }
}
