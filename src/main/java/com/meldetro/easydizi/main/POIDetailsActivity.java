package com.meldetro.easydizi.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.network.ApiClient;

import com.bumptech.glide.Glide;
import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.content.PointOfInterest;
import com.meldetro.dizinav.service.GpsLocationService;
import com.meldetro.souraski.R;

import app.navigation.LocationUtils;
import app.navigation.MessageToast;
import app.navigation.NetworkUtils;

import app.config.AppConfig;

import java.util.HashMap;

import model.PoiDetails;

import app.poi.PoiUtils;

import rx.Subscription;

/**
 * Shows the details of one poi, loaded by the id in the "poiIDString" extra, and offers
 * navigation, map, phone, website and personal record actions. poi stays null until bindPoi has
 * run.
 */
public class POIDetailsActivity extends AppCompatActivity {
    // back button
    private ImageView backButton;
    // poi background image
    private ImageView backgroundImage;
    // name of the poi
    private TextView nameText;
    // building name etc.
    private TextView buildingText;
    private ImageView locationIcon;
    private TextView floorText;
    private TextView wardText;

    // navigation button
    private ImageView navigateButton;
    // "open hours" bar
    private RelativeLayout openHoursLayout;
    // open hours info
    private TextView openDaysText;
    // description
    private TextView descriptionText;
    private ImageView descriptionIcon;
    // More... button for the "description"
    private TextView moreButton;
    private RelativeLayout loaderLayout;
    private PoiDetails poi;
    private Subscription poiSubscription;

    // contact phone of the poi
    private ImageView phoneButton;
    private TextView phoneButtonText;

    // shows the poi on the map
    private ImageView locateButton;
    private TextView locateButtonText;
    // website of the poi
    private ImageView websiteButton;
    private TextView websiteButtonText;
    // personal record button
    private ImageView personalButton;
    private TextView personalButtonText;

    /**
     * Set when the user is sent to the location settings, so that onResume retries the route check
     * once on return.
     */
    private boolean gpsSettingsPending;

    /**
     * Marks the poi on the map.
     */
    private void onLocateClick(View v) {
        if (poi != null) openMap(poi);
    }

    private void onLocateTextClick(View v) {
        if (poi != null) openMap(poi);
    }

    /**
     * Opens the website of the poi in a web activity.
     */
    private void onWebsiteClick(View v) {
        if (poi != null) openWebsite(poi.getWebsite(), poi.getName());
    }

    private void onWebsiteTextClick(View v) {
        if (poi != null) openWebsite(poi.getWebsite(), poi.getName());
    }

    /**
     * Calls the phone number of the poi.
     */
    private void onPhoneClick(View v) {
        if (poi != null) callPhone(poi.getPhone());
    }

    private void onPhoneTextClick(View v) {
        if (poi != null) callPhone(poi.getPhone());
    }
    /**
     * Handles a click on the personal record button.
     */
    private void onPersonalButtonClick(View v) {
        showLoginRequired();
    }

    /**
     * Handles a click on the personal record text.
     */
    private void onPersonalClick(View v) {
        showLoginRequired();
    }

    private void openMap(PoiDetails poi) {
        MapActivity.launchShowOnMap(this, poi, PoiUtils.loadBitmap(this, R.drawable.ic_souraski_logo));
        if (AppConfig.debug) {
            Toast.makeText(this, "Mark the POI on the map", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the More text description or hides it, depending on the current state.
     */
    private void onMoreClick(View v) {
        if (poi != null) toggleMoreText();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Performs navigation service if the Navigation icon is clicked.
     */
    private void onNavigateButtonClick(View v) {
        onNavigateClick();
    }

    private void onNavigateClick() {
        // Nothing to navigate to until the poi has loaded.
        if (poi == null) {
            return;
        }
        // Log Analytics Event for Navigate Action
        AppConfig.analytics.logEvent("NAVIGATE");
        // A latitude or longitude of exactly 0.0 counts as no entrance, so either one alone blocks
        // navigation.
        PointOfInterest currPOI = poi;
        // Do not navigate if a target POI has no entrances
        if (currPOI.longitude == 0.0 || currPOI.latitude == 0.0) {
            Toast.makeText(this, getString(R.string.poi_has_no_entrances_message), Toast.LENGTH_SHORT).show();
        } else {
            /* Check that route is available */
            checkLocationAndNavigate();
        }
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(this::onBackClick);
        navigateButton.setOnClickListener(this::onNavigateButtonClick);
        moreButton.setOnClickListener(this::onMoreClick);
        phoneButton.setOnClickListener(this::onPhoneClick);
        phoneButtonText.setOnClickListener(this::onPhoneTextClick);
        locateButton.setOnClickListener(this::onLocateClick);
        locateButtonText.setOnClickListener(this::onLocateTextClick);
        websiteButton.setOnClickListener(this::onWebsiteClick);
        websiteButtonText.setOnClickListener(this::onWebsiteTextClick);
        personalButton.setOnClickListener(this::onPersonalButtonClick);
        personalButtonText.setOnClickListener(this::onPersonalClick);
    }

    /**
     * Shows poi loader.
     **/
    private void showLoader() {
        // show loader
        loaderLayout = (RelativeLayout) findViewById(R.id.loader_rl);
        // hideLoader relies on this field, so it has no effect unless showLoader ran first.
        if (loaderLayout != null) {
            loaderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays some message to the user.
     **/
    private void showToast(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void navigateToRoute() {
        // Clear activity stack
        SearchActivity.sendClearStackBroadcast(this);
        // The stack is cleared before the map launches, so earlier screens do not stay behind it.
        MapActivity.launchNavigate(this, this.poi, null, false, PoiUtils.loadBitmap(this, R.drawable.ic_souraski_logo));
        if (AppConfig.debug) {
            Toast.makeText(this, "Navigate", Toast.LENGTH_SHORT).show();
        }
        // Finishing means that back from the map does not return to this screen.
        finish();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.details_back_iv);
        backgroundImage = (ImageView) findViewById(R.id.background_iv);

        nameText = (TextView) findViewById(R.id.name_tv);
        locationIcon = (ImageView) findViewById(R.id.location_iv);
        buildingText = (TextView) findViewById(R.id.building_tv);
        floorText = (TextView) findViewById(R.id.floor_tv);
        wardText = (TextView) findViewById(R.id.ward_tv);

        navigateButton = (ImageView) findViewById(R.id.navigate_iv);
        openHoursLayout = (RelativeLayout) findViewById(R.id.open_hours_layout);
        openDaysText = (TextView) findViewById(R.id.open_days_tv);
        descriptionText = (TextView) findViewById(R.id.description_text);
        descriptionIcon = (ImageView) findViewById(R.id.description_icon);
        moreButton = (TextView) findViewById(R.id.more_tv);
        phoneButton = (ImageView) findViewById(R.id.phone_button);
        phoneButtonText = (TextView) findViewById(R.id.phone_button_text);
        locateButton = (ImageView) findViewById(R.id.locate_button);
        locateButtonText = (TextView) findViewById(R.id.locate_button_text);
        websiteButton = (ImageView) findViewById(R.id.website_button);
        websiteButtonText = (TextView) findViewById(R.id.website_button_text);
        personalButton = (ImageView) findViewById(R.id.personal_button);
        personalButtonText = (TextView) findViewById(R.id.personal_button_text);
    }

    /**
     * Calls the given number, asking for the call permission first if needed.
     **/
    private void callPhone(String number) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // In case of not having permission for calling yet
            String permissions[] = {Manifest.permission.CALL_PHONE};
            // The request code 888 must match the case in onRequestPermissionsResult, which dials
            // again once the permission is granted.
            ActivityCompat.requestPermissions(this, permissions, 888);
        } else {
            // Already granted
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
            startActivity(intent);
        }
    }

    public void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Asks the user to turn on the location and offers to open the location settings.
     **/
    public void showGpsDisabledDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.gps_location_turned_off));
        String location_explanation = getResources().getString(R.string.location_explanation);
        builder.setMessage(location_explanation)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onGpsSettingsConfirmed(context, dialog, which))
                .setNegativeButton(R.string.later, (dialog, which) -> onGpsLaterClicked(dialog, which))
                .show();
    }

    /**
     * The flag is set after starting the settings screen, and onResume acts on it when this
     * activity comes back.
     */
    private void onGpsSettingsConfirmed(final Context context, DialogInterface dialog, int which) {
        openLocationSettings(context);
        gpsSettingsPending = true;
    }

    /**
     * Choosing later still runs the route check, without location.
     */
    private void onGpsLaterClicked(DialogInterface dialog, int which) {
        checkLocationAndNavigate();
    }

    private boolean checkGpsEnabled() {
        boolean gpsAvailable = LocationUtils.isLocationAvailable(this);

        if (!gpsAvailable) {
            showGpsDisabledDialog(this);
        }
        return gpsAvailable;
    }

    /**
     * Shows a dialog asking the user to select a start point for the route.
     *
     * @param context         the context.
     * @param title           the title of the dialog popup box.
     * @param message         explains about the action the user is going to take.
     **/
    public void showLocationDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.AlertDialogStyle).setTitle(title).setMessage(message);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onStartPointConfirmed(dialog, which)).show();
    }

    private void onStartPointConfirmed(DialogInterface dialog, int which) {
        openSearchWithDestination();
    }

    /**
     * Fills the views with the details of the loaded poi.
     * @param pointOfInterest the loaded poi.
     **/
    private void bindPoi(PoiDetails pointOfInterest) {
        if (pointOfInterest == null) {
            return;
        }
        // stays true only if building, floor and ward are all missing
        boolean unknownLocation = true;
        poi = pointOfInterest;
        Glide.with(this).load(pointOfInterest.getImageUrl()).placeholder(R.drawable.poi_details_placeholder).into(backgroundImage);

        if (nameText != null) nameText.setText(pointOfInterest.getName());
        // Empty text or the word "null" in any letter case counts as missing. The same rule is
        // used for floor, ward, open hours and description.
        if (TextUtils.isEmpty(pointOfInterest.getBuilding()) || pointOfInterest.getBuilding().equalsIgnoreCase("null")) {
            if (buildingText != null) buildingText.setVisibility(View.GONE);
        } else {
            if (buildingText != null) buildingText.setText(pointOfInterest.getBuilding());
            // The locate button is only ever made visible here, never hidden. Any one of building,
            // floor or ward reveals it.
            if (locateButton != null && locateButton.getVisibility() != View.VISIBLE)
                locateButton.setVisibility(View.VISIBLE);
            if (buildingText != null) buildingText.setVisibility(View.VISIBLE);
            unknownLocation = false;
        }
        if (TextUtils.isEmpty(pointOfInterest.getFloor()) || pointOfInterest.getFloor().equalsIgnoreCase("null")) {
            floorText.setVisibility(View.GONE);
        } else {
            if (floorText != null) floorText.setText(pointOfInterest.getFloor());
            if (locateButton != null && locateButton.getVisibility() != View.VISIBLE)
                locateButton.setVisibility(View.VISIBLE);
            if (floorText != null) floorText.setVisibility(View.VISIBLE);
            unknownLocation = false;
        }
        if (TextUtils.isEmpty(pointOfInterest.getWard()) || pointOfInterest.getWard().equalsIgnoreCase("null")) {
            if (wardText != null) wardText.setVisibility(View.GONE);
        } else {
            if (wardText != null) wardText.setText(pointOfInterest.getWard());
            if (locateButton != null && locateButton.getVisibility() != View.VISIBLE)
                locateButton.setVisibility(View.VISIBLE);
            if (wardText != null) wardText.setVisibility(View.VISIBLE);
            unknownLocation = false;
        }
        // The location icon is hidden only when building, floor and ward are all missing.
        if (unknownLocation && locationIcon != null)
            locationIcon.setVisibility(View.GONE);
        // When open hours are present, the bar keeps its visibility from the layout.
        if (TextUtils.isEmpty(pointOfInterest.getOpenHours()) || pointOfInterest.getOpenHours().equalsIgnoreCase("null")) {
            if (openHoursLayout != null) openHoursLayout.setVisibility(View.GONE);
        } else {
            if (openDaysText != null) openDaysText.setText(pointOfInterest.getOpenHours());
        }

        if (TextUtils.isEmpty(poi.getDescription()) || poi.getDescription().equalsIgnoreCase("null")) {
            if (descriptionText != null) descriptionIcon.setVisibility(View.INVISIBLE);
        } else {
            if (descriptionText != null)
                descriptionText.setText(PoiUtils.fromHtml(poi.getDescription()));
            if (descriptionIcon != null) descriptionIcon.setVisibility(View.VISIBLE);
        }

        // Only the icon changes. The button stays clickable, and onNavigateClick then shows the
        // no-entrance message.
        if (poi == null || poi.latitude == 0.0 || poi.longitude == 0.0) {
            if (navigateButton != null)
                navigateButton.setBackgroundResource(R.drawable.ic_navigate_dn);
            if (navigateButton != null)
                navigateButton.getRootView().invalidate();
        }

        // The loader is hidden only after a successful bind.
        hideLoader();
    }

    /**
     * Controls showing the More text description or hiding it, depending on the current state.
     */
    private void toggleMoreText() {
        // The visibility of the More button holds the state. GONE means the description is
        // expanded.
        if (moreButton.getVisibility() == View.GONE) {
            moreButton.setVisibility(View.VISIBLE);
            descriptionText.setText("");
        } else {
            moreButton.setVisibility(View.GONE);
            // 10000 lines acts as no limit, so the whole description shows.
            descriptionText.setMaxLines(10000);
            descriptionText.setText(PoiUtils.fromHtml(poi.getDescription()));
        }
    }

    private PoiDetails parsePoi(String data) {
        return PoiDetails.parse(data, this);
    }

    private void loadPoi(String poiId) {
        // Nothing is requested for a null or empty id, so the loader stays visible.
        if (!TextUtils.isEmpty(poiId)) {
            poiSubscription = ApiClient.fetchStoreData(poiId,NetworkUtils.getLanguage())
                    .map(this::parsePoi)
                    .subscribe(this::bindPoi, this::onPoiLoadError);
        }
    }

    private void onPoiLoadError(Throwable throwable) {
        // The same message is shown for every failure, whatever its cause.
        showToast("Cannot get data from a server. \n Please verify your internet connection.");
    }


    /**
     * Starts navigation, or asks for a start point when the user's location is unknown or outside the area.
     */
    private void checkLocationAndNavigate() {
        // With tracking on, the start point dialog appears only when there is no fix and the last
        // fix is older than the timeout, both in milliseconds. With a timeout of 30000 and a last
        // fix 45000 ms ago the dialog shows; at 10000 ms ago navigation starts.
        if (AppConfig.getNavigationController().isGpsEnabled() && AppConfig.getNavigationController().isGpsActive()) {
            if (AppConfig.getNavigationController().getLastGeoLocation() == null && System.currentTimeMillis() - AppConfig.getNavigationController().getGpsStartTime() > AppConfig.getConfig().getLocationTimeout()) {
                showLocationDialog(this, getString(R.string.select_start_point), getString(R.string.unknown_location) + " " + getString(R.string.select_route_start_point));
            } else {
                navigateToRoute();
            }
        } else {
            // With tracking off, a missing location still navigates. Only a known fix outside the
            // venue asks for a start point.
            if (AppConfig.getNavigationController().getLastGeoLocation() == null) {
                // no user location
                navigateToRoute();
            } else {
                if (GpsLocationService.isInVenue(AppConfig.getNavigationController().getLastGeoLocation().latitude, AppConfig.getNavigationController().getLastGeoLocation().longitude)) {
                    // user location within the venue
                    navigateToRoute();
                } else {
                    // user outside of the venue
                    showLocationDialog(this, getString(R.string.select_start_point),
                            getString(R.string.location_is_not_in_area) + " " +
                                    getString(R.string.select_route_start_point));
                }
            }
        }
    }

    /**
     * Tells the user that the personal record login is not available here.
     */
    private void showLoginRequired() {
        Toast.makeText(this, "Go personal record login", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the search with this poi as the destination.
     */
    private void openSearchWithDestination() {
        // Finishing after the start leaves search as the top screen, and back does not return
        // here.
        SearchActivity.sendClearStackBroadcast(this);
        Intent searchDestinationIntent = new Intent(this, SearchActivity.class);
        // the intent must have the proper action assigned
        searchDestinationIntent.setAction(AppConfig.getConfig().getChooseSourcePoiAction());
        searchDestinationIntent.putExtra("extra_point_of_interest_destination", poi);
        startActivity(searchDestinationIntent);
        finish();
    }

    private void openWebsite(String link, String siteName) {
        // A null link, the word "null" or an empty string all show the no-data message instead of
        // opening the page.
        if (link != null && !link.equals("null") && !link.isEmpty()) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("web activity extra", link);
            intent.putExtra("web activity site name", siteName);
            startActivity(intent);
        } else {
            Toast.makeText(this, "No data for website", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     *  Hides the poi loader.
     **/
    private void hideLoader() {
        if (loaderLayout != null) {
            loaderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_details);
        PoiUtils.setStatusBarColor(this, R.color.poi_status_bar);
        // showing loader
        showLoader();

        // checking internet
        if (!PoiUtils.isNetworkAvailable(this)) {
            // A missing connection only warns. The request is still attempted.
            MessageToast.makeText(this, R.string.no_connection, 1).show();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Views and click listeners are set up only when the id extra is present.
            if (extras.containsKey("poiIDString")) {
                initViews();
                // API call to backend for POI data
                loadPoi(extras.getString("poiIDString"));
                // Listeners are attached while the request is still running, so a click can arrive
                // before bindPoi has set poi.
                setupClickListeners();
            }
        }
    }

    /**
     * Asks the location service to stop when required.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (NetworkUtils.shouldStopService(this)) {
            Intent stopIntent = new Intent("com.meldetro.dizinav.app.android.action.stopService");
            // Setting the package limits the broadcast to receivers in this app.
            stopIntent.setPackage(getPackageName());
            sendBroadcast(stopIntent);
        }
        AppConfig.onActivityPaused();
    }

    /**
     *  Handles the results of the location and phone call permission requests.
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 101: {
                HashMap<String, Integer> permissionsMap = new HashMap<>();
                // Permissions missing from the result count as granted.
                permissionsMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                permissionsMap.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Reported results overwrite the granted defaults, matched by index across both
                // arrays.
                for (int i = 0; i < permissions.length; i++)
                    permissionsMap.put(permissions[i], grantResults[i]);

                Object check;
                if ((check=permissionsMap.get(Manifest.permission.ACCESS_FINE_LOCATION))!= null &&
                        (int) check == PackageManager.PERMISSION_GRANTED) {
                    // The route check runs only when fine location is granted and location is on.
                    // Otherwise checkGpsEnabled shows the settings dialog instead.
                    if (checkGpsEnabled()) {
                        checkLocationAndNavigate();
                    }
                } else {
                    Toast.makeText(this, "Permissions required", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Only CALL_PHONE is requested under this code, so only the first result is checked.
            case 888: {
                // Retrieving permissions for Phone Calling
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissions are granted
                    callPhone(poi.getPhone());
                } else {
                    Toast.makeText(this, getResources().getString(R.string.grant_call_permission),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // returning from the location settings
        if (gpsSettingsPending) {
            // The flag is cleared before the retry, so a later resume does not repeat it.
            gpsSettingsPending = false;
            checkLocationAndNavigate();
        }
        AppConfig.onActivityResumed();
    }

    /**
     * A request still running when the screen goes is dropped, so it binds nothing to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (poiSubscription != null) {
            poiSubscription.unsubscribe();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop here only when no navigation is active, so a running navigation
        // keeps receiving them.
        if (!AppConfig.isNavigationActive()) {
            AppConfig.getNavigationController().stopGps();
        }
    }
}
