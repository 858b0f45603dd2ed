/*
 * Reports a switch to manual device time to a bound LocationListener. The constructor registers a
 * TimeSetReceiver for time-change broadcasts, and bindListener makes this watcher the receiver's
 * only listener. On each broadcast it reads the automatic-time setting and calls onStatusChanged
 * with TIME_SETTINGS_MANUAL when that setting is off.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.provider.Settings;

import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationStatus;

public class TimeSettingsWatcher implements TimeSetReceiver.TimeSetListener {

    public LocationListener listener;
    public TimeSetReceiver receiver;
    public Context context;

    public TimeSettingsWatcher(Context context) {
        this.context = context;
        receiver = new TimeSetReceiver(context);
    }

    /**
     * The listener hears of a switch to manual time while bound.
     */
    public void bindListener(LocationListener listener) {
        this.listener = listener;
        // Rebinding replaces both the listener and the receiver's list, so this watcher appears in
        // the list only once.
        receiver.listeners = new java.util.ArrayList<>();
        receiver.listeners.add(this);
    }

    public void unbindListener() {
        this.listener = null;
        // With the list cleared, onReceive ignores broadcasts, but the receiver itself stays
        // registered.
        receiver.listeners = null;
    }

    //TimeSetListener methods
    @Override
    public void onTimeSet() {
        boolean timeMode = isAutomaticTimeMode();
        if(!timeMode && listener !=null){
            listener.onStatusChanged(LocationStatus.TIME_SETTINGS_MANUAL);
        }
    }

    private boolean isAutomaticTimeMode() {
        // AUTO_TIME is read through Settings.System.getInt, and an absent value defaults to 0,
        // which counts as manual time.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) != 0;
    }
}
