/*
 * Acts as the splash screen: it shows one of two splash images, alternating on each launch, reads
 * Branch deep-link data for a "poiId", and then leaves for either the main menu or the POI details
 * screen for that id. The Branch callback stores the id in a field that openMainScreen reads
 * later, so the deep link only takes effect if that callback has run before openMainScreen is
 * called. A location-permission result with both location permissions granted also leads to
 * openMainScreen.
 */
package com.meldetro.easydizi.main;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.meldetro.souraski.R;

import java.util.HashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import app.network.ApiClient;
import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import settings.AppPreferences;

public class MainActivity extends LocationPermissionActivity{

    private static final String TAG = "MainActivity";

    /**
     * Set only by handleBranchData when the link data has a "poiId" key; while null or empty,
     * openMainScreen opens the main menu.
     */
    private String poiId;

    /**
     * Branch session callback: on success it logs the data and keeps poiId if present, and a
     * JSONException from getString is only logged, leaving poiId as it was; on error it only logs
     * the message.
     */
    private void handleBranchData(JSONObject referringParams, BranchError error) {
        if (error == null) {
            Log.i("BranchConfigTest", "deep link data: " + (referringParams != null ? referringParams.toString() : ""));
            if (referringParams != null && referringParams.has("poiId")){
                try {
                    poiId = referringParams.getString("poiId");
                } catch (JSONException e) {
                    Log.e(TAG, "bad param name parsing branch params", e);
                }
            }
        } else {
            Log.i("BRANCH SDK", error.getMessage());
        }
    }

    @Override
    protected void openMainScreen() {
        final Intent intent;
        // check if poiId exist
        if (TextUtils.isEmpty(poiId)) {
            intent = new Intent(MainActivity.this, MainMenuActivity.class);
        } else {
            intent = new Intent(MainActivity.this, POIDetailsActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The id travels as the "poiIDString" extra and is attached only when one was received.
        if (!TextUtils.isEmpty(poiId)) {
            intent.putExtra("poiIDString", poiId);
        }
        // The splash is finished right after starting the target, with a zero transition so no
        // animation plays.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void setupData() {
        String uri2 = "";
        // The success callback ignores the response; only a failure has any effect, by printing
        // its stack trace.
        ApiClient.fetchSettings(uri2, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, getApplicationContext());
    }

    @Override
    protected void refreshState() {
        // Starts a Branch session on the current intent's data URI, with handleBranchData as the
        // callback.
        Branch.sessionBuilder(this).withCallback(this::handleBranchData).withData(getIntent().getData()).init();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Replacing the stored intent makes a later refreshState read the new link's data instead
        // of the launch intent's.
        this.setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both location permissions start out as granted, so one missing from the result arrays
        // counts as granted; e.g. fine denied with coarse granted means the main screen is not
        // opened.
        if (requestCode == 101) {
            Map<String, Integer> perms = new HashMap<String, Integer>();

            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            Integer permissionCoarseLocation = perms.get(Manifest.permission.ACCESS_COARSE_LOCATION);
            Integer permissionFineLocation = perms.get(Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCoarseLocation != null && permissionCoarseLocation == PackageManager.PERMISSION_GRANTED &&
                    permissionFineLocation != null && permissionFineLocation == PackageManager.PERMISSION_GRANTED) {
                this.openMainScreen();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setupViews() {
        int[] images = { R.drawable.splash1, R.drawable.splash2 };
        int last = prefs.getInt(AppPreferences.SettingKey.SPLASH_SCREEN_LAST_INDEX.toString(), -1);
        // Cycles through the images: a stored -1 (first launch) gives 0, 0 gives 1, and 1 gives 2,
        // which wraps back to 0.
        int current = last + 1;
        if (current >= images.length)
            current = 0;
        ImageView img = findViewById(R.id.splashScreenImage);
        img.setImageResource(images[current]);
        // Saving the shown index makes the next launch start from the other image.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(AppPreferences.SettingKey.SPLASH_SCREEN_LAST_INDEX.toString(), current);
        editor.apply();
    }
}
