package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

/**
 * Class extending {@link BroadcastReceiver} for intercepting {@link Intent#ACTION_TIME_CHANGED}
 * broadcast actions. Stores {@link TimeSetListener}s that will be called on each
 * {@link TimeSetReceiver#onReceive(Context, Intent)} method call.
 */
public class TimeSetReceiver extends BroadcastReceiver {

    /**
     * Stays null until assigned from outside; broadcasts received while it is null are ignored.
     */
    public List<TimeSetListener> listeners;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listeners !=null){
            // Listeners run in list order on the thread that delivers the broadcast.
            for(TimeSetListener timeListener: listeners){
                timeListener.onTimeSet();
            }
        }
    }

    public TimeSetReceiver(Context context){
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        // Registering in the constructor ties the receiver to the caller's context; it stays
        // registered until unregistered through that context.
        context.registerReceiver(this,filter);
    }

    /**
     * Listener interface for listening time changes.
     */
    public interface TimeSetListener {

        /**
         * Callback method called when device time changes.
         */
        void onTimeSet();
    }
}
