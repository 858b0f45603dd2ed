package es.zaltaren.sdk.internal;

/**
 * removeListener applies this predicate to the Wi-Fi registrations. invoke compares each
 * registration's listener with the one held here using yj.h_2.a.
 */
public final class WifiListenerMatcher extends yj.i_2 implements xj.l_2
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
        yj.h_2.e(registration, "it");
        return yj.h_2.a(registration.scannerListener, this.scannerListener);
    }
}
