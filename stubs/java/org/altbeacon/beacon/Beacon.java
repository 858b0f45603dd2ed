// Stand-in for the Android Beacon Library's (org.altbeacon:android-beacon-library) Beacon, which the registry does not serve.
package org.altbeacon.beacon;

import java.util.List;

/** One beacon as decoded from an advertisement by a BeaconParser, with the signal it was heard at. */
public class Beacon {
    final List<Identifier> identifiers;
    final List<Long> dataFields;
    final int beaconTypeCode;
    final int txPower;
    int rssi;
    Double runningAverageRssi;

    Beacon(List<Identifier> identifiers, List<Long> dataFields, int beaconTypeCode, int txPower, int rssi) {
        this.identifiers = identifiers;
        this.dataFields = dataFields;
        this.beaconTypeCode = beaconTypeCode;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    Identifier getIdentifier(int i) {
        return i < identifiers.size() ? identifiers.get(i) : null;
    }

    public Identifier getId1() {
        return getIdentifier(0);
    }

    public Identifier getId2() {
        return getIdentifier(1);
    }

    public Identifier getId3() {
        return getIdentifier(2);
    }

    /** The signal of the last advertisement heard in the scan cycle, in dBm. */
    public int getRssi() {
        return rssi;
    }

    /** The calibrated signal at 1 m the beacon advertises, in dBm. */
    public int getTxPower() {
        return txPower;
    }

    /** The value of the layout's matcher ("m:") bytes, e.g. 0x0215 for iBeacon. */
    public int getBeaconTypeCode() {
        return beaconTypeCode;
    }

    /** The "d:" fields the advertisement was long enough to hold, in layout order. */
    public List<Long> getDataFields() {
        return dataFields;
    }

    public void setRunningAverageRssi(double rssi) {
        runningAverageRssi = rssi;
    }

    /**
     * Metres estimated from the averaged signal (else the last one) against the 1 m power, by the
     * free-space path-loss model: 10^((txPower - rssi) / 20). -1 when the beacon sends no power.
     */
    public double getDistance() {
        if (txPower == 0) {
            return -1;
        }
        double signal = runningAverageRssi != null ? runningAverageRssi : rssi;
        return Math.pow(10.0, (txPower - signal) / 20.0);
    }

    @Override
    public String toString() {
        return "Beacon" + identifiers + " rssi=" + rssi + " txPower=" + txPower;
    }
}
