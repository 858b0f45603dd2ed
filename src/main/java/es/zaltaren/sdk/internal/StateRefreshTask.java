/*
 * Reads the current radio, power and airplane states from Android system services and passes each
 * one as a boolean feature flag to the SensorCoordinator the reporter holds. Each run sends a
 * fresh snapshot. A service that is unavailable has its flags skipped rather than sent as false.
 * Bluetooth is the exception: with no adapter it is reported as off.
 */
package es.zaltaren.sdk.internal;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;

import es.zaltaren.sdk.v1.messages.Messages;

/**
 * Sends the device's current Wi-Fi, Bluetooth, power saving, idle, screen and airplane mode states
 * as features through the reporter's coordinator.
 */
public class StateRefreshTask implements Runnable {
    public final DeviceStatusReporter reporter;

    public StateRefreshTask(DeviceStatusReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        Context context = reporter.context;
        // The reporter's listener must be a SensorCoordinator; any other type makes this cast
        // throw ClassCastException before any flag is sent.
        SensorCoordinator coordinator = (SensorCoordinator) reporter.listener;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            coordinator.sendFeatureFlag(Messages.Feature.Features.WIFI, wifi.isWifiEnabled());
        }
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        coordinator.sendFeatureFlag(Messages.Feature.Features.BLE, bluetooth != null && bluetooth.isEnabled());
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            coordinator.sendFeatureFlag(Messages.Feature.Features.POWER_SAVE, power.isPowerSaveMode());
            coordinator.sendFeatureFlag(Messages.Feature.Features.DOZE, power.isDeviceIdleMode());
            coordinator.sendFeatureFlag(Messages.Feature.Features.SCREEN, power.isInteractive());
        }
        // A missing setting reads as 0, so airplane mode then counts as off.
        coordinator.sendFeatureFlag(Messages.Feature.Features.AIRPLANE_MODE_ENABLED,
                Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
    }
}
