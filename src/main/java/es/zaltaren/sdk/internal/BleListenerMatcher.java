package es.zaltaren.sdk.internal;

/**
 * removeListener applies this predicate to the BLE registrations. invoke compares each
 * registration's listener with the one held here using yj.h_2.a.
 */
public final class BleListenerMatcher extends yj.i_2 implements xj.l_2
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
        yj.h_2.e(config, "it");
        return yj.h_2.a(config.scannerListener, this.scannerListener);
    }
}
