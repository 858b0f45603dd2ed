/*
 * Splash screen base class that shows a splash layout, calls AppConfig.startSession, and after a
 * 4-second delay either opens the main screen directly or, when GPS use is configured, checks
 * location permission and then location services first. A missing permission or disabled location
 * shows a dialog. Its Later button opens the main screen anyway, and its OK button either requests
 * permissions with code 101 or opens the system location settings. Subclasses supply the views,
 * data, state refresh and main screen. A connectivity receiver is registered in onResume and
 * released in onPause, and a service binder is released in onStop.
 */
package com.meldetro.easydizi.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import navigation.GeofenceEvent;
import navigation.GeofenceType;
import app.navigation.LocationUtils;

import app.config.AppConfig;

import com.meldetro.dizinav.comm.ConnectivityReceiver;
import com.meldetro.dizinav.service.IndoorLocationService;
import com.meldetro.souraski.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import settings.AppPreferences;

import date.DateUtils;

import events.EventHub;

public abstract class LocationPermissionActivity extends Activity {

  SharedPreferences prefs;
  Handler handler;
  Runnable r;
  IndoorLocationService.LocalBinder locationService = null;
  /**
   * Static, so every instance and subclass shares it; set in onStart and cleared in onStop.
   */
  public static boolean isForeground;
  /**
   * Stores the service binder in locationService, and onStop unbinds only while that field is
   * non-null.
   */
  final LocationServiceConnection serviceConnection = new LocationServiceConnection();
  private final int MAX_RETRY = 4;
  /**
   * Registered in onResume for Bluetooth state and Wi-Fi network state changes and unregistered in
   * onPause; the two calls must stay paired, since unregistering a receiver that is not registered
   * throws IllegalArgumentException.
   */
  private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
  private boolean gpsDialogShown;

  /**
   * Returns true when perm is already granted. Otherwise it adds perm to the list and returns
   * whether the system would show a rationale for it, or true below API 23, where there are no
   * runtime requests.
   */
  private boolean collectPermission(final List<String> permission, String perm, Activity ctx) {
    boolean result = true;
    int permStatus = ContextCompat.checkSelfPermission(ctx, perm);
    if (permStatus != PackageManager.PERMISSION_GRANTED) {
      permission.add(perm);
      result = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
          shouldShowRequestPermissionRationale(perm)
          : true;
    }
    return result;
  }

  private void checkRequirements() {
    // The && short-circuits, so location services are checked only once permission is held and at
    // most one dialog appears; when a check fails, that dialog's buttons decide what opens next.
    if (checkLocationPermission() && checkGpsEnabled()) {
      openMainScreen();
    }
  }

  private void loadDaysOfWeek() {
    DateUtils.DateConfig.daysOfWeek = getResources().getStringArray(R.array.days_of_week);
  }

  private boolean checkGpsEnabled() {
    boolean gpsEnabled = LocationUtils.isLocationAvailable(this);
    if (!gpsEnabled) {
      showGpsDialog(this);
    }
    return gpsEnabled;
  }

  private boolean checkLocationPermission() {
    boolean hasRequiredPermission = LocationUtils.hasRequiredPermissions(this);
    if (!hasRequiredPermission) {
      showPermissionDialog(this);
    }
    return hasRequiredPermission;
  }

  private void startLocationCheck() {
    // When the config turns GPS off, no permission or settings check runs and the main screen
    // opens straight away.
    if (AppConfig.getInstance().isGpsEnabled()) {
      checkRequirements();
    } else {
      openMainScreen();
    }
  }

  private void onGpsSettingsAccepted(Context context, DialogInterface dialogInterface, int i) {
    openLocationSettings(context);
    // The main screen is not opened here; when the settings screen closes, onResume schedules
    // startLocationCheck again, which repeats both checks.
    gpsDialogShown = true;
  }

  private void onGpsSettingsLater(DialogInterface dialogInterface, int i) {
    openMainScreen();
  }

  private void onPermissionAccepted(Context context, DialogInterface dialogInterface, int i) {
    // The cast holds because the dialog is only built with this activity as its context; 101 is
    // the code onRequestPermissionsResult handles.
    requestLocationPermissions((LocationPermissionActivity) context, 101);
  }

  private void onPermissionLater(DialogInterface dialogInterface, int i) {
    openMainScreen();
  }

  /**
   * Below API 23 nothing is requested, and when both permissions are already granted the list
   * stays empty and no request is made.
   */
  public void requestLocationPermissions(Activity ctx, int requestCode) {
    List<String> permissions = new ArrayList<>();
    if(!collectPermission(permissions,
        Manifest.permission.ACCESS_COARSE_LOCATION, ctx)) {
      permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    if(!collectPermission(permissions,
        Manifest.permission.ACCESS_FINE_LOCATION, ctx)) {
      permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    if (permissions.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestPermissions(permissions.toArray(new String[0]), requestCode);
    }
  }

  @SuppressLint("SourceLockedOrientationActivity")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only API 26 leaves the orientation unspecified; every other level is locked to portrait.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(R.layout.splashscreen);
    setStatusBarColor(R.color.splash_status_bar);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    setupViews();
    setupData();
    // The debug log runs only when the notifications setting is on (true when unset) and the
    // config is in debug mode; a missing timeResume value logs the current time instead.
    if (prefs.getBoolean(AppPreferences.SettingKey
        .IS_SHOW_NOTIFICATIONS.toString(), true)) {
      if (AppConfig.getInstance().isDebugMode()) {
        SharedPreferences settings = getSharedPreferences(getString(R.string.app_name),
            Context.MODE_PRIVATE);
        Log.d("MainActivity", "Resume time at:"
            + settings.getLong("timeResume", System.currentTimeMillis())
            + " current time is " + System.currentTimeMillis());
      }
    }
    // Set on every creation of this activity, so a re-created splash screen resets it.
    AppConfig.startTime = System.currentTimeMillis();
    Intent i = getIntent();
    // A launch carrying the GeofenceExtraIntentFlag extra posts the geofence-notification-clicked
    // event name, as a string, on the EventHub bus.
    if (i != null && i.hasExtra("GeofenceExtraIntentFlag")) {
      GeofenceType.GEOFENCE.toString();
      String eventName = GeofenceEvent.GEOFENCE_NOTIFICATION_CLICKED.toString();
      System.currentTimeMillis();
      EventHub.getInstance().getBus().post(eventName);
    }
    AppConfig.getInstance().startSession(this, null);
    loadDaysOfWeek();

    // Open the main screen after the splash delay
    handler = new Handler();
    // onResume replaces this delayed opening with the location checks, which open the main screen
    // themselves.
    r = () -> {
      openMainScreen();
    };
    handler.postDelayed(r, 4000);
  }

  @Override
  protected void onPause() {

    super.onPause();
    // Cancels whichever delayed action is pending, so leaving the splash screen within 4 seconds
    // opens nothing in the background; onResume schedules a fresh one.
    handler.removeCallbacks(r);
    unregisterReceiver(connectivityReceiver);
    overridePendingTransition(0, 0);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grants) {
    // Both entries start as GRANTED, so a permission that was already held, and so left out of the
    // request, counts as granted, and the results then overwrite them. For example, if only fine
    // location was requested and denied, fine becomes DENIED and the main screen opens without the
    // GPS check. If the arrays are empty, as on an interrupted request, both stay GRANTED.
    if (requestCode == 101) {
      Map<String, Integer> perms = new HashMap<>();
      perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
      perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
      for (int i = 0; i < permissions.length; i++) {
        perms.put(permissions[i], grants[i]);
      }
      Integer coarseLocation = perms.get(Manifest.permission.ACCESS_COARSE_LOCATION);
      Integer fineLocation = perms.get(Manifest.permission.ACCESS_FINE_LOCATION);

      if (coarseLocation != null && coarseLocation == PackageManager.PERMISSION_GRANTED
          && fineLocation != null && fineLocation == PackageManager.PERMISSION_GRANTED) {
        // With permission held, disabled location services show the GPS dialog and leave opening
        // the main screen to its buttons.
        boolean gpsStatus = checkGpsEnabled();
        if (gpsStatus) {
          openMainScreen();
        }
      } else {
        // A refusal does not block the app, because the main screen opens without location.
        openMainScreen();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    overridePendingTransition(0, 0);
    IntentFilter state = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    state.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    registerReceiver(connectivityReceiver, state);
    // Run the location checks after the splash delay, in place of the opening still pending
    handler.removeCallbacks(r);
    // Removing r from the old handler before it is replaced is what stops the earlier task from
    // also firing.
    handler = new Handler();
    r = () -> startLocationCheck();
    handler.postDelayed(r, 4000);
  }

  @Override
  protected void onStart() {
    super.onStart();
    isForeground = true;
    // Runs on every start, including the return from the location settings screen.
    refreshState();
  }

  @Override
  protected void onStop() {
    super.onStop();
    isForeground = false;
    // Unbinds only while a binder has been delivered and not yet cleared by a disconnect.
    if (locationService != null) {
      unbindService(serviceConnection);
    }
  }

  /**
   * The translucent flag is cleared and system-bar backgrounds are enabled because
   * Window.setStatusBarColor has no visible effect otherwise.
   */
  public void setStatusBarColor(int statusBarColorId) {
    Window window = this.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(ContextCompat.getColor(this, statusBarColorId));
  }

  public void openLocationSettings(Context context) {
    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    context.startActivity(intent);
  }

  public void showGpsDialog(Context ctx) {
    new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)
        .setTitle(getResources().getString(R.string.gps_location_turned_off))
        .setMessage(getResources().getString(R.string.location_explanation))
        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
          onGpsSettingsAccepted(ctx, dialogInterface, i);
        })
        .setNegativeButton(R.string.later, (dialogInterface, i) -> {
          onGpsSettingsLater(dialogInterface, i);
        })
        .show();
  }

  public void showPermissionDialog(Context ctx) {
    new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)
        .setTitle(getResources().getString(R.string.request_permissions))
        .setMessage(getResources().getString(R.string.permissions_explanation))
        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
          onPermissionAccepted(ctx, dialogInterface, i);
        })
        .setNegativeButton(R.string.later, (dialogInterface, i) -> {
          onPermissionLater(dialogInterface, i);
        })
        .show();
  }

  /**
   * Reached from the splash timer when GPS is off in the config, from either dialog's Later
   * button, after a refused permission, and once both checks pass.
   */
  protected abstract void openMainScreen();

  protected abstract void setupData();

  protected abstract void refreshState();

  protected abstract void setupViews();

  /**
   * If the bound service reports it is not ready, asks AppConfig to retry location setup; the
   * binder is stored either way and cleared on disconnect.
   */
  private class LocationServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder binder) {
      locationService = (IndoorLocationService.LocalBinder) binder;
      if(!locationService.isReady()) {
        AppConfig.getInstance().retryLocationInit();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      locationService = null;
    }

  }
}
