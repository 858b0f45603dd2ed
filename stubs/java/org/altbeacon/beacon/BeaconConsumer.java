// Stand-in for the Android Beacon Library's (org.altbeacon:android-beacon-library) BeaconConsumer, which the registry does not serve.
package org.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/** A component bound to the BeaconManager; told when ranging and monitoring can start. */
public interface BeaconConsumer {
    void onBeaconServiceConnect();

    Context getApplicationContext();

    void unbindService(ServiceConnection connection);

    boolean bindService(Intent intent, ServiceConnection connection, int flags);
}
