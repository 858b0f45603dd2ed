/*
 * Registers a PhoneStateListener on the owner's TelephonyManager and stores it in
 * owner.phoneStateListener. The listener forwards signal strength to owner.listener, cast to
 * SensorCoordinator, as PHONE_SIGNAL_STRENGTH features. Throttling uses owner.lastTimestamp, which
 * is shared with the owner.
 */
package es.zaltaren.sdk.internal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import es.zaltaren.sdk.v1.messages.Messages;

public class SignalStrengthReporter implements Runnable {
  public final DeviceStatusReporter owner;

  public SignalStrengthReporter(DeviceStatusReporter owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // "phone" is the TELEPHONY_SERVICE system service name.
    TelephonyManager telephonyManager = (TelephonyManager)owner.context.getSystemService("phone");

    this.owner.phoneStateListener = new PhoneStateListener() {
      @Override public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        long now = System.currentTimeMillis();

        // report at most once every 20 seconds
        if (now < owner.lastTimestamp + 20000L) {
          return;
        }

        // The timestamp is set before the GSM 99 check, so an unknown reading still starts a new
        // 20 s window. A 99 at t=0 is dropped, and so is any reading at t=10 s.
        owner.lastTimestamp = now;

        String v;
        if (signalStrength.isGsm()) {
          int gsm = signalStrength.getGsmSignalStrength();
          // 99 is the GSM value for an unknown signal strength, so nothing is sent for it.
          if (gsm == 99) {
            return;
          }

          // The text is the kind plus the value, for example "gsm|lte 17", or "cdma -85" on the
          // CDMA branch.
          v = "gsm|lte " + gsm;
          ((SensorCoordinator) owner.listener).sendFeature(Messages.Feature.Features.PHONE_SIGNAL_STRENGTH, v);
        } else {
          v = "cdma " + signalStrength.getCdmaDbm();
          ((SensorCoordinator) owner.listener).sendFeature(Messages.Feature.Features.PHONE_SIGNAL_STRENGTH, v);
        }
      }
    };

    // Registration asks only for signal-strength changes.
    telephonyManager.listen(owner.phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
  }
}
