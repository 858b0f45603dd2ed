package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports each device state change (screen, Wi-Fi, Bluetooth, connectivity, airplane mode, power
 * saving, location mode) by refreshing the reporter's features.
 */
public class DeviceStateReceiver extends BroadcastReceiver {
    public final DeviceStatusReporter reporter;
    public final String locationAction;

    public DeviceStateReceiver(DeviceStatusReporter reporter, String locationAction) {
        this.reporter = reporter;
        this.locationAction = locationAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.SCREEN_ON".equals(action) || "android.intent.action.SCREEN_OFF".equals(action)) {
            ((SensorCoordinator) reporter.listener).sendFeatureFlag(
                    es.zaltaren.sdk.v1.messages.Messages.Feature.Features.SCREEN, "android.intent.action.SCREEN_ON".equals(action));
            return;
        }
        // A change of the location setting is reported as the new location mode.
        if (locationAction.equals(action)) {
            new LocationStateCheck(this, context).run();
            return;
        }
        new StateRefreshTask(reporter).run();
    }
}
