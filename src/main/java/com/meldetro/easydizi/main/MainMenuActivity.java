/*
 * Runs the main menu screen, whose buttons and side drawer open in-app web pages, external links
 * in another app, search, the map and the settings screen, each logging an analytics event. Search
 * needs the POI list: a cached list starts SearchActivity at once, and otherwise the list is
 * loaded through SdkConfig with this activity as the LoadListener. When there is no network, a
 * connectivity receiver is registered instead and starts the load once a connection returns.
 * Opening the map first checks that location is available; if it is not, a dialog can send the
 * user to the system settings, and the next onResume then opens the map. The resumed flag and the
 * receiver registration follow onResume and onPause.
 */
package com.meldetro.easydizi.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.app.SettingsActivity;
import com.meldetro.souraski.R;

import app.config.AppConfig;

import app.data.PoiCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.navigation.AnalyticsEvent;
import app.navigation.LocationUtils;
import app.navigation.MessageToast;

import util.IntentUtils;
import app.poi.BasePoiLoader;
import app.poi.PoiUtils;

import settings.SdkConfig;

import base.BaseActivity;

public class MainMenuActivity extends BaseActivity implements BasePoiLoader.LoadListener {

	public static final String TAG = "MainMenuActivity";
	/**
	 * True between onResume and onPause; onSuccess starts search only while it is set, so a load
	 * that finishes while the screen is in the background does not launch SearchActivity.
	 */
	private boolean resumed;

	/**
	 * Keeps the receiver from being registered twice and lets onPause unregister it only when it
	 * is registered.
	 */
	private boolean receiverRegistered;

	/**
	 * Set when the user goes to the location settings from the dialog; onResume clears it and
	 * opens the map without checking location again.
	 */
	private boolean pendingLocationCheck;

	private ConnectivityReceiver connectivityReceiver;

	/**
	 * Registered while the field is initialized, before the activity is created, as
	 * registerForActivityResult requires; onSettingsResult ignores the result.
	 */
	final androidx.activity.result.ActivityResultLauncher<Intent> settingsLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), MainMenuActivity::onSettingsResult);

	private Toolbar toolbar;

	private DrawerLayout drawerLayout;

	/**
	 * Turns the name into an event key by replacing spaces with underscores and removing newlines
	 * and apostrophes, e.g. "Find Doctor" becomes "Find_Doctor".
	 */
	private void trackScreenEvent(String sreenName) {
		//Tracking Screen
		sreenName = sreenName.replace(' ', '_').replace("\n", "").replace("'", "");
		AppConfig.analytics.logEvent(sreenName);
	}

	/**
	 * Normalizes the name the same way as trackScreenEvent before logging it.
	 */
	private void trackLinkEvent(String linkName) {
		//Tracking Link
		linkName = linkName.replace(' ', '_').replace("\n", "").replace("'", "");
		AppConfig.analytics.logEvent(linkName);
	}

	/**
	 * When location is not available, the dialog is shown and false is returned, so callers do not
	 * go on to the map.
	 */
	private boolean checkLocationEnabled() {
		boolean enabled = LocationUtils.isLocationAvailable(this);
		if (!enabled) {
			showLocationDialog(this);
		}
		return enabled;
	}

	/**
	 * Normalizes the name the same way as trackScreenEvent before logging it.
	 */
	private void trackActionEvent(String actionName) {
		//Tracking Action
		actionName = actionName.replace(' ', '_').replace("\n", "").replace("'", "");
		AppConfig.analytics.logEvent(actionName);
	}

    private void openAppointments() {
		trackScreenEvent("Appointments");
        openExternalUrl(getString(R.string.appointments_url), getString(R.string.appointments));
    }

	/**
	 * On API 31 and above, true only when the rationale should be shown for both BLUETOOTH_CONNECT
	 * and BLUETOOTH_SCAN; below 31 always false.
	 */
	private boolean hasBluetoothPermissions() {
		boolean noPermissions = false;
		if (Build.VERSION.SDK_INT >= 31) {
			boolean showConnectState = shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT);
			boolean showScanState = shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN);
			if (showConnectState && showScanState) {
				noPermissions = true;
			}
		}
		return noPermissions;
	}

    private void openDanaDwek() {
		trackLinkEvent("Children Center");
        openWebPage(getString(R.string.dana_dwek_website_url), getString(R.string.dana_dwek));
    }

    private void openFoodDelivery() {
		trackLinkEvent("Delivery");
        openExternalUrl(getString(R.string.food_delivery_url), getString(R.string.food_delivery));
    }

    private void openHomeCheckIn() {
		trackLinkEvent("Check In");
        openWebPage(getString(R.string.check_in_home_url), getString(R.string.home_checkin));
    }

    private void openLisMaternity() {
		trackLinkEvent("Maternity Center");
        openWebPage(getString(R.string.lis_maternity_and_womens_hospital_url), getString(R.string.lis_maternity_and_womens_hospital));
    }

	/**
	 * No-op handler, so the OK button only closes the dialog.
	 */
	private static void ignoreDialog(DialogInterface dialog, int which) {
	}

	private void showNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
		builder.setCancelable(true);
		builder.setTitle(R.string.no_connection);
		builder.setMessage(R.string.app_requires_internet_connection);
		builder.setPositiveButton(android.R.string.ok, MainMenuActivity::ignoreDialog);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void openMapFromMenu() {
		trackActionEvent("Open Map");
		startMapActivity();
	}

    private void openMainHospital() {
		trackLinkEvent("Main Hospital");
        openWebPage(getString(R.string.sourasky_website_url), getString(R.string.sourasky_website));
    }

    private void openFindDoctor() {
		trackScreenEvent("Find Doctor");
        openWebPage(getString(R.string.telemedicine_url), getString(R.string.telemedicine));
    }

	/**
	 * No-op; nothing is done with the settings screen's result.
	 */
	private static void onSettingsResult(androidx.activity.result.ActivityResult result) {
	}

	/**
	 * Runs the location check again, so while location is still off, "Later" shows the same dialog
	 * again.
	 */
	private void onLaterClicked(DialogInterface dialog, int which) {
			continueIfLocationEnabled();
	}

	private void onEnableLocationClicked(Context context, DialogInterface dialog, int which) {
		openLocationSettings(context);
		pendingLocationCheck = true;
	}

	/**
	 * Each button and its text label are bound to the same action.
	 */
	private void bindClickListeners() {
		findViewById(R.id.search_btn).setOnClickListener(this::onSearchBtnClick);
		findViewById(es.zaltaren.sdk.R.id.search_button).setOnClickListener(this::onSearchButtonClick);
		findViewById(R.id.search_button_text).setOnClickListener(this::onSearchTextClick);
		findViewById(R.id.nav_button).setOnClickListener(this::onNavClick);
		findViewById(R.id.nav_button_text).setOnClickListener(this::onNavTextClick);
		findViewById(R.id.appointments_button).setOnClickListener(this::onAppointmentsClick);
		findViewById(R.id.appointments_button_text).setOnClickListener(this::onAppointmentsTextClick);
		findViewById(R.id.personal_button).setOnClickListener(this::onPersonalClick);
		findViewById(R.id.personal_button_text).setOnClickListener(this::onPersonalTextClick);
		findViewById(R.id.doctor_button).setOnClickListener(this::onDoctorClick);
		findViewById(R.id.doctor_button_text).setOnClickListener(this::onDoctorTextClick);
		findViewById(R.id.sourasky_medical_centre_button_text).setOnClickListener(this::onMainHospitalClick);
		findViewById(R.id.lis_maternity_text).setOnClickListener(this::onLisMaternityClick);
		findViewById(R.id.dana_dwek_text).setOnClickListener(this::onDanaDwekClick);
		findViewById(R.id.homeCheckIn_button).setOnClickListener(this::onHomeCheckInClick);
		findViewById(R.id.foodDelivery_button).setOnClickListener(this::onFoodDeliveryClick);
	}

	public void openLocationSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void openAppSettings(DialogInterface dialog, int which) {
		// Opens the screen built by IntentUtils.settingsIntent for this activity.
		startActivity(IntentUtils.settingsIntent(MainMenuActivity.this));
	}

	public void showBluetoothPermissionDialog(Context context) {
		new AlertDialog.Builder(context,R.style.AlertDialogStyle)
				.setTitle(getResources().getString(R.string.BLUETOOTH_NO_PERMISSION))
				.setPositiveButton(android.R.string.ok, MainMenuActivity::dismissDialog)
				.setNegativeButton(R.string.settings, this::openAppSettings)
				.show();
	}

	public void showLocationDialog(Context context) {
		new AlertDialog.Builder(context,R.style.AlertDialogStyle)
				.setTitle(getResources().getString(R.string.gps_location_turned_off))
				.setMessage(getResources().getString(R.string.location_explanation))
				.setPositiveButton(android.R.string.ok, (dialog, which) -> onEnableLocationClicked(context, dialog, which))
				.setNegativeButton(R.string.later, (dialog, which) -> onLaterClicked(dialog, which))
				.show();
	}

	/**
	 * The toolbar is set up before the drawer because the drawer toggle is built with the toolbar
	 * field, and views are looked up only after setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupToolbar();
		setupDrawer();
		bindClickListeners();
		AppConfig.getInstance().attach(this);
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
		// As in the splash screen, both location permissions default to granted. If both end up
		// granted, the map opens only once location is available; otherwise the map is opened
		// anyway.
		if (requestCode == 101) {
			Map<String, Integer> perms = new HashMap<>();

			perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
			for (int i = 0; i < permissions.length; i++) {
				perms.put(permissions[i], grantResults[i]);
			}
			Integer permissionCoarseLocationState =  perms.get(Manifest.permission.ACCESS_COARSE_LOCATION);
			Integer permissionFineLocationState =  perms.get(Manifest.permission.ACCESS_FINE_LOCATION);
			if (permissionCoarseLocationState != null && permissionCoarseLocationState == PackageManager.PERMISSION_GRANTED &&
					permissionFineLocationState != null && permissionFineLocationState == PackageManager.PERMISSION_GRANTED) {
				if (checkLocationEnabled()) {
					openMap();
				}
			} else {
				openMap();
			}
		} else if (requestCode == 102) {
			boolean granted = false;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = true;
					break;
				}
			}
			if (!granted) {
				openMapFromMenu();
			} else {
				if (!hasBluetoothPermissions()) {
					showBluetoothPermissionDialog(this);
				}
			}
		}
	}

	/**
	 * Launches SettingsActivity through the result launcher with no animation and logs the
	 * settings-click event.
	 */
	private void openSettings() {
		Intent intent;
		intent = new Intent(getApplicationContext(), SettingsActivity.class);
		settingsLauncher.launch(intent);
		overridePendingTransition(0, 0);
		AppConfig.analytics.logEvent(AnalyticsEvent.CLICK_SETTINGS.toString());
	}

	private void openPersonalInfo() {
		trackScreenEvent("Personal Info");
		openExternalUrl(getString(R.string.personal_url), getString(R.string.personal));
	}

	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		// Throws if the activity has no support action bar; the title is hidden.
		Objects.requireNonNull(ab).setDisplayShowTitleEnabled(false);

		findViewById(R.id.home_button_iv).setOnClickListener(this::openDrawer);
		PoiUtils.setStatusBarColor(this, R.color.main_menu_status_bar);
	}

	private void setupDrawer() {
		drawerLayout = findViewById(R.id.drawer_layout);

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_hrs, R.string.action_download_maps);
		// The toggle is only added as a drawer listener; the drawer is opened and closed by the
		// home and back image views.
		drawerLayout.addDrawerListener(toggle);

		findViewById(R.id.back_button_settings_iv).setOnClickListener(this::closeDrawer);
		findViewById(R.id.mummy_lis_club_tv).setOnClickListener(this::onMummyLisClick);
		findViewById(R.id.bewell_club_tv).setOnClickListener(this::onBewellClick);
		findViewById(R.id.contact_tv).setOnClickListener(this::onContactClick);
		findViewById(R.id.donations_tv).setOnClickListener(this::onDonationsClick);
		findViewById(R.id.appointments_tv).setOnClickListener(this::onAppointmentsMenuClick);
		findViewById(R.id.useful_information_tv).setOnClickListener(this::onUsefulInfoClick);
		findViewById(R.id.health_calculators_tv).setOnClickListener(this::onHealthCalcClick);
		findViewById(R.id.personal_tv).setOnClickListener(this::onPersonalMenuClick);

		findViewById(R.id.facebook_layout).setOnClickListener(this::onFacebookClick);

		findViewById(R.id.preferences_iv).setOnClickListener(this::onPreferencesClick);
	}

    /**
     * Opens the page in WebActivity, passing the URL and the site name as the "web activity extra"
     * and "web activity site name" extras, and logs the site name as a link event.
     */
    private void openWebPage(final String url, final String siteName) {
        trackLinkEvent(siteName);
        Intent intent = new Intent(MainMenuActivity.this, WebActivity.class);
        intent.putExtra("web activity extra", url);
        intent.putExtra("web activity site name", siteName);
        startActivity(intent);
    }

	private void openDrawer(View view) {
		drawerLayout.openDrawer(GravityCompat.START);
	}

	private void closeDrawer(View view) {
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	private void onSearchBtnClick(View view) {
		openSearch();
	}

	private void onSearchButtonClick(View view) {
		openSearch();
	}

	private void onDoctorTextClick(View view) {
		openFindDoctor();
	}

	private void onMainHospitalClick(View view) {
		openMainHospital();
	}

	private void onLisMaternityClick(View view) {
		openLisMaternity();
	}

	private void onDanaDwekClick(View view) {
		openDanaDwek();
	}

	private void onHomeCheckInClick(View view) {
		openHomeCheckIn();
	}

	private void onFoodDeliveryClick(View view) {
		openFoodDelivery();
	}

	private void onSearchTextClick(View view) {
		openSearch();
	}

	private void onNavClick(View view) {
		continueIfLocationEnabled();
	}

	private void onNavTextClick(View view) {
		continueIfLocationEnabled();
	}

	/**
	 * Shared by both navigation buttons and the "Later" dialog button; the map opens only when
	 * location is available.
	 */
	private void continueIfLocationEnabled() {
		if (checkLocationEnabled()) {
			openMap();
		}
	}

	private void onAppointmentsClick(View view) {
		openAppointments();
	}

	private void onAppointmentsTextClick(View view) {
		openAppointments();
	}

	private void onPersonalClick(View view) {
		openPersonalInfo();
	}

	private void onPersonalTextClick(View view) {
		openPersonalInfo();
	}

	private void onDoctorClick(View view) {
		openFindDoctor();
	}

	private void onMummyLisClick(View view) {
		openWebPage(getString(R.string.mommy_lis_url), getString(R.string.mummy_lis_club));
	}

	private void onBewellClick(View view) {
		openWebPage(getString(R.string.bewell_club_url), getString(R.string.bewell_club));
	}

	private void onContactClick(View view) {
		openWebPage(getString(R.string.contact_url), getString(R.string.contact));
	}

	private void onDonationsClick(View view) {
		openWebPage(getString(R.string.donations_url), getString(R.string.donations));
	}

	private void onAppointmentsMenuClick(View view) {
		openExternalUrl(getString(R.string.appointments_url), getString(R.string.appointments));
	}


	private void onUsefulInfoClick(View view) {
		openWebPage(getString(R.string.useful_information_url), getString(R.string.useful_information));
	}

	private void onHealthCalcClick(View view) {
		openWebPage(getString(R.string.health_calculators_url), getString(R.string.health_calculators));
	}

	private void onPersonalMenuClick(View view) {
		openExternalUrl(getString(R.string.personal_url), getString(R.string.personal));
	}

	private void onFacebookClick(View view) {
		openWebPage(getString(R.string.facebook_page_url), getString(R.string.facebook_page));
	}

	private void onPreferencesClick(View view) {
		openSettings();
	}

	/**
	 * Chooses among three paths: a cached POI list starts search directly; with no network, the
	 * connectivity receiver is registered and the no-connection dialog shown; otherwise the list
	 * is loaded behind a loading indicator.
	 */
	private void openSearch() {
		trackActionEvent("Open Search");
    	if (PoiCache.allPois != null){
			startSearchActivity();
		} else if (!PoiUtils.isNetworkAvailable(MainMenuActivity.this)){
			// Guard against a second registration when search is tapped again while still offline.
			if (!receiverRegistered) {
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				connectivityReceiver = new ConnectivityReceiver();
				registerReceiver(connectivityReceiver, filter);
				receiverRegistered = true;
			}
			showNoConnectionDialog();
		} else {
			showLoading();
			SdkConfig config = AppConfig.getConfig();
			// This activity serves as both context and listener, so the load ends in onSuccess or
			// onError.
			config.loadPois(this, this);
		}
	}

	private void startSearchActivity() {
		startActivity(new Intent(this, SearchActivity.class));
	}

	@Override
	public void onError(Throwable thr) {
		Log.d(TAG, TextUtils.isEmpty(thr.getMessage()) ? "error while download poi list" : thr.getMessage());
		hideLoading();
	}

	@Override
	public void onSuccess() {
		hideLoading();
		if (resumed) {
			startSearchActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

		if (pendingLocationCheck) {
			pendingLocationCheck = false;
			openMap();
		}
	   	AppConfig.onActivityResumed();
	}

	private void openMap() {
		openMapFromMenu();
	}

	private void startMapActivity() {
		Intent intent = new Intent(MainMenuActivity.this, MapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Opens the URL with ACTION_VIEW in whatever app handles it; an ActivityNotFoundException when
	 * no app can is caught and only printed.
	 */
	private void openExternalUrl(String url, String siteName) {
		trackLinkEvent(siteName);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;

	   	if (receiverRegistered) {
			unregisterReceiver(connectivityReceiver);
			receiverRegistered = false;
		}
		AppConfig.onActivityPaused();
	}

	/**
	 * On a connectivity broadcast that reports a connection while the POI list is still not
	 * cached, shows a loading toast and starts the load, whose result reaches the activity's
	 * onSuccess or onError.
	 */
	public class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (!noConnectivity && PoiCache.allPois == null) {
					MessageToast.makeText(MainMenuActivity.this, R.string.loading_data, Toast.LENGTH_SHORT).show();
					SdkConfig config = AppConfig.getConfig();
					config.loadPois(MainMenuActivity.this, MainMenuActivity.this);
				}
			}
		}
	}
}
