/*
 * Carries connectivity broadcasts to an alert dialog, but only while the app's process is in the
 * foreground. onReceive first calls isAppInForeground, then hasBluetoothLe to pick a branch. On
 * devices with BLE it reacts to Bluetooth state changes; on other devices it reacts to a disabled
 * Wi-Fi state. Either branch ends in showMessage, which logs its own failures.
 */
package com.meldetro.dizinav.comm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import app.ids.LayoutIds;
import app.ids.StringIds;

import java.util.List;

import app.navigation.DebugLog;

public class ConnectivityReceiver extends BroadcastReceiver {

  /**
   * Scans the running processes for one whose name equals the literal package string and returns
   * whether it has IMPORTANCE_FOREGROUND. It stops at the first match and gives false when the
   * list is null or no name matches.
   */
  private static boolean isAppInForeground(Context context) {
    final String packageName = "com.meldetro.easydizi";

    boolean isRunningInForeground = false;
    final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    final List<ActivityManager.RunningAppProcessInfo> appProcessInfos = manager.getRunningAppProcesses();
    if (appProcessInfos != null) {
      for (int i = 0; i < appProcessInfos.size(); i++) {
        if (appProcessInfos.get(i).processName.equals(packageName)) {
          isRunningInForeground = appProcessInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
          break;
        }
      }
    }

    return isRunningInForeground;
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Shows a themed AlertDialog whose single positive button dismisses it. Any exception from
   * building or showing the dialog is logged and swallowed, so onReceive carries on.
   */
  private void showMessage(final String text, Context context) {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(context, LayoutIds.alertDialogTheme);
      builder.setMessage(text);
      builder.setPositiveButton(StringIds.positiveButtonText, ConnectivityReceiver::dismissDialog);
      AlertDialog dialog = builder.create();
      dialog.show();
    } catch (Exception e) {
      DebugLog.errorWithException("ConnectivityReceiver", "error showing message to user", e);
    }
  }

  public boolean hasBluetoothLe(final Context context) {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    DebugLog.debug("ConnectivityReceiver", "recieved connectivity change broadcast");
    final String action = intent.getAction();

    // While not in the foreground, the broadcast is only logged and no dialog is shown.
    final boolean isRunningInForeground = isAppInForeground(context);

    DebugLog.debugFormat("ConnectivityReceiver", "isRunningInForeground %s , action is %s", isRunningInForeground, action);
    if (isRunningInForeground) {
      if (hasBluetoothLe(context)) { 
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
          // A missing state extra reads as -1, which matches none of the three compared states, so
          // nothing is shown.
          if (((intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) ||
              (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == 0) ||
              (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == 3))) {
            try {
              showMessage(context.getString(StringIds.bluetoothOffMessage), context);
            } catch (Exception e) {
              DebugLog.errorWithException("ConnectivityReceiver", "error showing message to user", e);
            }
          }
        }
      } else {
        // The action is not checked in this branch, so any broadcast whose Wi-Fi state extra
        // equals WIFI_STATE_DISABLED shows the message. A missing extra defaults to
        // WIFI_STATE_UNKNOWN and shows nothing.
        if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLED) {
          showMessage(context.getString(StringIds.wifiDisabledMessage), context);
        }
      }
    }
  }
}
