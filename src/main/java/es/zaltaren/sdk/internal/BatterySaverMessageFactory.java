/*
 * Wraps a battery-saver on/off flag into a top-level message stamped with the device ID, the
 * building, the current wall-clock time and the caller's session timestamp.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.v1.messages.Messages;

public class BatterySaverMessageFactory {

  public Messages.ZaltarenMessage buildBatterySaverMessage(Building building, boolean useBatterySaver, long
      mTimestampLocSession) {
    Messages.BatterySaver batterySaver = Messages.BatterySaver.newBuilder()
        .setEnabled(useBatterySaver)
        .build();

    return Messages.ZaltarenMessage.newBuilder()
        .setMac(ZaltarenSdk.getDeviceID())
        .setBuildingId(Long.valueOf(building.getIdentifier()))
        .setTimestamp(System.currentTimeMillis())
        .setBatterySaver(batterySaver)
        .setTimestampSession(mTimestampLocSession)
        .build();
  }
}
