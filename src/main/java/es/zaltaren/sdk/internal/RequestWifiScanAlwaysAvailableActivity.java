package es.zaltaren.sdk.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Shows the Wifi Scan Always allowed dialog to the user.
 */
public class RequestWifiScanAlwaysAvailableActivity extends Activity {

    /**
     * Finish the activity without doing anything.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog's result and request code are ignored; the activity just closes once the
        // dialog returns.
        finish();
    }

    /**
     * Open the Wifi Scan Always allowed dialog.
     * @param savedInstanceState Saved Instance state
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This action exists from API 18, which is why the TargetApi annotation is there. Request
        // code 1 is never checked.
        startActivityForResult(
                new Intent("android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE"), 1);
    }

}
