package es.zaltaren.sdk.internal;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/**
 * removeListener applies this predicate to the BLE registrations. invoke compares each
 * registration's listener with the one held here using Intrinsics.areEqual.
 */
public final class BleListenerMatcher extends Lambda implements Function1
{
    public final ScanController2.ScanListener scannerListener;

    public BleListenerMatcher(ScanController2.ScanListener scannerListener)
    {
        super(1);
        this.scannerListener = scannerListener;
    }

    @Override
    public Object invoke(Object o)
    {
        ScannerListenerConfig config = (ScannerListenerConfig) o;
        Intrinsics.checkNotNullParameter(config, "it");
        return Intrinsics.areEqual(config.scannerListener, this.scannerListener);
    }
}
