/*
 * Tracks network connectivity from Android connectivity broadcasts and passes each change to
 * registered listeners. Constructing one registers it with the given context, so it receives
 * broadcasts from then on. Each broadcast reads wifi and mobile state, stores the combined result
 * in connected, and calls every listener once.
 */
package es.zaltaren.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityReceiver2 extends BroadcastReceiver {

    public interface ConnectivityListener {

        void onConnected();

        void onDisconnected();
    }

    public List<ConnectivityListener> listeners = new ArrayList<>();
    /**
     * Starts true, so the device counts as connected until a broadcast says otherwise.
     */
    public boolean connected = true;

    public ConnectivityReceiver2(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the broadcast is ignored and connected keeps its old
        // value.
        if (cm == null) return;

        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Connected when either wifi or mobile data is up
        connected = (wifi != null && wifi.isConnected())
                    || (mobile != null && mobile.isConnected());

        for (ConnectivityListener l : listeners) {
            if (connected) {
                l.onConnected();
            } else {
                l.onDisconnected();
            }
        }
    }
}
