/*
 * Repeatedly sets an alarm clock on behalf of a Service. Each time alarmTask runs, it sets an
 * alarm clock two seconds ahead with a PendingIntent for an empty broadcast, then re-posts itself
 * on handler after two seconds. This repeats until stopAlarm removes the pending run. handler
 * binds to the constructing thread's looper. isServiceRunning is a separate static check over the
 * running-services list.
 */
package es.zaltaren.sdk.internal;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

public class ServiceAliveKeeper {
    public static final int INITIAL_STATE = 0;
    public final Handler handler = new Handler();
    public final Runnable alarmTask = new Runnable() {
        @Override
        @TargetApi(21)
        public void run() {
            AlarmManager alarmManager = (AlarmManager)ServiceAliveKeeper.this.service.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
            PendingIntent pending = PendingIntent.getBroadcast(ServiceAliveKeeper.this.service.getApplicationContext(), 0, intent, 0x0c000000);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 2000L, pending);
            alarmManager.setAlarmClock(alarmClockInfo, pending);
            handler.postDelayed(this, 2000L);
        }
    };
    public PowerManager.WakeLock wakeLock;
    public final Service service;

    /**
     * A service matches only if its class name equals c's and its process name equals the package
     * name, ignoring case, so a service in a separately named process is not found. A null context
     * gives false. Since API 26, getRunningServices lists only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, final Class<?> c) {
        if (context == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            if (c.getName().equals(runningServiceInfo.service.getClassName())
                    && context.getPackageName().equalsIgnoreCase(runningServiceInfo.process)) {
                return true;
            }
        }
        return false;
    }

    public ServiceAliveKeeper(Service service) {
        this.service = service;
    }

    public void stopAlarm() {
        this.handler.removeCallbacks(this.alarmTask);
    }
}
