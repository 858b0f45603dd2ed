package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/**
 * removeListener applies this predicate to the Wi-Fi registrations. invoke compares each
 * registration's listener with the one held here using Intrinsics.areEqual.
 */
public final class WifiListenerMatcher extends Lambda implements Function1
{
    public final ScanController2.ScanListener scannerListener;

    public WifiListenerMatcher(ScanController2.ScanListener scannerListener)
    {
        super(1);
        this.scannerListener = scannerListener;
    }

    @Override
    public Object invoke(Object o)
    {
        WifiListenerRegistration registration = (WifiListenerRegistration) o;
        Intrinsics.checkNotNullParameter(registration, "it");
        return Intrinsics.areEqual(registration.scannerListener, this.scannerListener);
    }
}
