/*
 * Static device helpers: a numeric device identifier from the WiFi MAC or the Android ID, a
 * connectivity check, SHA-1 hex hashing and a fixed date format. getMacAddress caches its result
 * in cachedMac and falls back to getAndroidId whenever a MAC cannot be read.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUtils {


    /**
     * Last result of getMacAddress; a null or zero value makes the next call compute it again.
     */
    public static Long cachedMac;

    public static long getAndroidId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing or empty Android ID gives 0.
        if(android_id==null || android_id.isEmpty()) return 0;
        try {
            // Dropping the first hex digit lets the rest of the usual 16-digit ID fit in a signed
            // long, and the mask then keeps only its low bits; a non-hex ID gives 0.
            if(android_id.length()>1) android_id = android_id.substring(1,android_id.length());
            long eLong =  Long.parseLong(android_id, 16) & 0x0000FFFFFFFFFFL;
            return eLong;
        }catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getMacAddress(Context context) {
        if(cachedMac!=null && cachedMac!=0) return cachedMac;
        long mac = 0;
        if(context!=null) {
            // Below Android M the WiFi MAC is read; from M on the Android ID is always used.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                WifiManager WifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (WifiMan == null) {
                    mac = getAndroidId(context);
                } else {
                    WifiInfo WifiInf = WifiMan.getConnectionInfo();
                    if (WifiInf == null) {
                        mac = getAndroidId(context);
                    } else {
                        String macAddress;
                        if (WifiMan.isWifiEnabled()) {
                            macAddress = WifiInf.getMacAddress();
                        } else {
                            WifiMan.setWifiEnabled(true);
                            macAddress = WifiInf.getMacAddress();
                            WifiMan.setWifiEnabled(false);
                        }
                        if (macAddress == null || macAddress.isEmpty()) {
                            mac = getAndroidId(context);
                        } else {
                            // Example: "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff" and parses to
                            // the 48-bit value 0xaabbccddeeff.
                            macAddress = macAddress.replace(":", "");
                            mac = Long.parseLong(macAddress, 16);
                        }
                    }
                }
            }else{
                mac = getAndroidId(context);
            }
        }
        // A null context stores 0, which the cache check treats as not cached.
        cachedMac = mac;
        return mac;
    }


    public static boolean isNetworkConnected(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    public static String sha1(String email) {
        String hash;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            byte[] buffer = email.getBytes("UTF-8");
            md.update(buffer);
            byte[] digest = md.digest();

            hash = "";
            for (byte aDigest : digest) {
                int b = aDigest & 0xff;
                // Single hex digits are padded, e.g. byte 0x0a prints as "a" and is written "0a",
                // so the hash is always 40 lowercase hex characters.
                if (Integer.toHexString(b).length() == 1) hash += "0";
                hash += Integer.toHexString(b);
            }
        } catch (Exception e) {
            // On any failure, such as an unavailable algorithm, the input is returned unhashed.
            return email;
        }
        return hash;
    }

    /**
     * Day, month, year, hour (24-hour), minute and second joined by dashes; parseDate expects this
     * same layout and throws ParseException otherwise.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");

    public static String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static Date parseDate(String dateString) throws ParseException {
        return DATE_FORMAT.parse(dateString);
    }
}
