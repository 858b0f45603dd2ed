/*
 * Reports device status to a listener. BatteryLevelTask reads the latest battery broadcast and
 * sends the level as a status message through the listener, which must be a SensorCoordinator. A
 * Timer drives the task and a BroadcastReceiver watches device state; stop cancels both and clears
 * started.
 */
package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;

import es.zaltaren.sdk.v1.messages.Messages;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceStatusReporter {
    public interface StatusListener {
    }

    public final StatusListener listener;
    public final Context context;
    public Timer timer;
    public long lastTimestamp;

    public class BatteryLevelTask extends TimerTask {
        public void run() {
            // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without subscribing, or null if none exists yet.
            Intent batteryIntent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (batteryIntent == null) {
                return;
            }

            // A missing level is read as -1 and sent as such.
            int batteryLevelInt = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // Any listener that is not a SensorCoordinator makes this cast throw
            // ClassCastException.
            SensorCoordinator coordinator = (SensorCoordinator) listener;
            Messages.BatteryLevel.Builder builder = Messages.BatteryLevel.newBuilder().setLevel(batteryLevelInt);
            coordinator.sendFeatureStatus(Messages.Status.newBuilder().setBatteryLevel(builder));
        }
    }

    public boolean started;

    public DeviceStatusReporter(Context context, StatusListener listener) {
        this.context = context;
        this.listener = listener;
        started = false;
    }

    public PhoneStateListener phoneStateListener;
    public NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
    public BroadcastReceiver receiver;
    public String networkName = "";


    /**
     * Stops the battery reports and unregisters the state receiver; start registers them again.
     */
    public synchronized void stop() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and a new one is
            // needed to restart.
            timer.cancel();
            timer = null;
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        started = false;
    }
}
