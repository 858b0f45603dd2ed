package es.zaltaren.sdk.internal.debug.sensor;

import android.os.Parcelable;

/**
 * One access point heard in a Wi-Fi scan, as the debug broadcasts carry it.
 */
public abstract class WifiScan implements Parcelable {
    public abstract long getTimestamp();

    public abstract String getSsid();

    public abstract String getBssid();

    public abstract int getLevel();

    @Override
    public int describeContents() {
        return 0;
    }
}
