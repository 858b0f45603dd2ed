/*
 * Orders Wi-Fi scan results by signal level, strongest first, because it compares the second
 * argument's level to the first's. For example, -40 sorts before -70. The receiver argument is
 * ignored.
 */
package es.zaltaren.sdk.internal;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public class WifiSignalComparator implements Comparator {

    public WifiSignalComparator(WifiScanReceiver receiver) {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        Integer valueOf = Integer.valueOf(((ScanResult) obj2).level);
        int intValue = Integer.valueOf(((ScanResult) obj).level).intValue();
        return valueOf.compareTo(Integer.valueOf(intValue));
    }
}
