/*
 * Reports whether the app holds the Bluetooth runtime permissions, needing both BLUETOOTH_CONNECT
 * and BLUETOOTH_SCAN from API 31 on.
 */
package app.navigation;

import android.Manifest;
import android.content.Context;
import android.os.Build;

public class BluetoothPermissions
{
    public static boolean hasBluetoothPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= 31) {
            boolean hasConnect = PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            boolean hasScan = PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN);
            return hasConnect && hasScan;
        }
        // Older releases have no such runtime grants to check.
        return true;
    }
}
