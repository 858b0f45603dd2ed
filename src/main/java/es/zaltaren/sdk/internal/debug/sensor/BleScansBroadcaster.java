/*
 * Converts AltBeacon beacons into parcelable BeaconScan records and supplies the action and extra
 * key that BroadcastSender uses to name the debug broadcast and its payload.
 */
package es.zaltaren.sdk.internal.debug.sensor;

import es.zaltaren.sdk.internal.BroadcastSender;
import es.zaltaren.sdk.internal.InternalBroadcaster;

import org.altbeacon.beacon.Beacon;

/**
 * Broadcasts each BLE scan the scanner keeps, for debugging tools.
 */
public class BleScansBroadcaster extends BroadcastSender<Beacon, BeaconScan> {
    public static final String ACTION_BLE_SCANS = "es.zaltaren.sdk.internal.debug.sensor.ACTION_BLE_SCANS";
    public static final String EXTRA_BLE_SCANS = "es.zaltaren.sdk.internal.debug.sensor.EXTRA_BLE_SCANS";

    public BleScansBroadcaster(InternalBroadcaster broadcaster) {
        super(broadcaster);
    }

    @Override
    public BeaconScan toParcelable(long timestamp, Beacon beacon) {
        // Id1 becomes the UUID text, and id2 and id3 become major and minor as ints. The battery
        // level is the first data field, or -1 when the beacon carries none.
        return BeaconScan.create(timestamp, beacon.getId1().toString(), beacon.getId2().toInt(), beacon.getId3().toInt(),
                beacon.getRssi(), beacon.getTxPower(), String.valueOf(beacon.getBeaconTypeCode()), beacon.getDistance(),
                beacon.getDataFields().isEmpty() ? -1 : beacon.getDataFields().get(0).intValue());
    }

    @Override
    public String getExtraKey() {
        return EXTRA_BLE_SCANS;
    }

    @Override
    public String getAction() {
        return ACTION_BLE_SCANS;
    }
}
