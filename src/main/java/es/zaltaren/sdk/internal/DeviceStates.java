/*
 * Static helpers that read device state from Android system services and settings: Wi-Fi state
 * names, airplane mode, location mode from the enabled providers, Doze idle status and a network
 * connection state string. None of them keeps state, and each takes a Context where it needs one.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class DeviceStates {

    /**
     * Maps the four WifiManager state constants to their names. Any other value, such as
     * WIFI_STATE_UNKNOWN, gives an empty string.
     */
    public static String wifiStateName(int state) {
        return state == WifiManager.WIFI_STATE_DISABLED? "WIFI_STATE_DISABLED" :
                state == WifiManager.WIFI_STATE_ENABLED? "WIFI_STATE_ENABLED" :
                        state == WifiManager.WIFI_STATE_ENABLING? "WIFI_STATE_ENABLING" :
                                state == WifiManager.WIFI_STATE_DISABLING? "WIFI_STATE_DISABLING" :
                                        "";
    }

    @SuppressWarnings("deprecation")
    public static boolean isAirplaneModeOn(Context context) {
        boolean isAirplaneModeOn;
        // Before Android 4.2 the flag lives in Settings.System and from then on in
        // Settings.Global. A missing setting reads as 0, which means off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirplaneModeOn = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isAirplaneModeOn = Settings.Global.getInt(
                    context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return isAirplaneModeOn;
    }

    /**
     * Derives a mode from the enabled providers, checked in this order: all three give
     * HIGH_ACCURACY, network and passive give BATTERY_SAVING, GPS and passive give GPS_ONLY, and
     * passive alone gives OFF. Any case with passive disabled stays UNDEFINED. Example: GPS on,
     * network off and passive on gives GPS_ONLY.
     */
    public static LocationMode getLocationMode(Context context) {
        LocationMode mode = LocationMode.UNDEFINED;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        if(isGpsEnabled && isNetworkEnabled && isPassiveEnabled){
            mode = LocationMode.HIGH_ACCURACY;
        } else if(isNetworkEnabled && isPassiveEnabled){
            mode = LocationMode.BATTERY_SAVING;
        } else if (isGpsEnabled && isPassiveEnabled){
            mode = LocationMode.GPS_ONLY;
        } else if (isPassiveEnabled){
            mode = LocationMode.OFF;
        }

        return mode;
    }

    public static boolean isDeviceIdle(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Device Idle (Doze) is available since Marshmallow
            return false;
        }

        boolean deviceIdle = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);;

        // A NullPointerException, for example from a null PowerManager, is swallowed and the
        // method reports false.
        try{
            deviceIdle = powerManager.isDeviceIdleMode();
        } catch (NullPointerException nullPointerException) {
        }

        return deviceIdle;
    }

    /**
     * Returns the state name of the TYPE_WIFI network info when it is CONNECTED, DISCONNECTED,
     * CONNECTING or DISCONNECTING. Any other state gives an empty string.
     */
    public static String getMobileNetworkState(Context context){
        String state = "";
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.DISCONNECTED){
            state = networkInfo.getState().toString();
        }else if(networkInfo.getState() == NetworkInfo.State.CONNECTING){
            state = networkInfo.getState().toString();
        }else if(networkInfo.getState() == NetworkInfo.State.DISCONNECTING){
            state = networkInfo.getState().toString();
        }
        return state;
    }
}
