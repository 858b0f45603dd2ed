/*
 * Shows an about page in a WebView with a checkbox whose state lives in a static field, and keeps
 * a binding to the indoor location service while the activity is visible. Link taps in the page go
 * through AboutWebViewClient: mail links become a send intent, and any other URL loads in the same
 * view. onStart starts the service and binds to it, and onStop unbinds; the serviceBound flag ties
 * the two together.
 */
package com.meldetro.dizinav.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.MailTo;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.ids.IdRes;
import app.ids.LayoutRes;

import app.config.AppConfig;

import com.meldetro.dizinav.service.IndoorLocationService;

public class AboutActivity extends Activity {
    WebView webView;
    /**
     * Static, so the checkbox state carries over to later instances of this activity in the same
     * process, where onCreate restores it into the box.
     */
    public static boolean checked;
    /**
     * Set by serviceConnection when the service connects and cleared to null when it disconnects.
     */
    IndoorLocationService.LocalBinder locationBinder = null;
    /**
     * True only between a successful bindService in onStart and the unbind in onStop.
     */
    boolean serviceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityAbout);

        webView = findViewById(IdRes.aboutWebView);

        webView.setWebViewClient(new AboutWebViewClient(this));
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl(AppConfig.serverAddress("http://content.example/app-assets/about2.html"));

        CheckBox checkbox = findViewById(IdRes.aboutCheckBox);
        checkbox.setChecked(checked);

        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> setCheckedState(buttonView, isChecked));
    }

    private static void setCheckedState(CompoundButton c, boolean checked) {
        AboutActivity.checked = checked;
    }

    public static class AboutWebViewClient extends WebViewClient {
        final Activity activity;

        public AboutWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppConfig.analytics.logEvent("CLICK_ABOUT_LINK");
            if(url.startsWith("mailto:")){
                // For a mailto link, the parsed recipient becomes EXTRA_EMAIL of a plain-text
                // ACTION_SEND intent, and then the current page is reloaded.
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                activity.startActivity(i);
                view.reload();
                return true;
            }else {
                view.loadUrl(url);
                return true;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IndoorLocationService.startIfNotRunning(this);
        // Flags 0 omit BIND_AUTO_CREATE, so the bind only attaches to a service that runs; that is
        // why startIfNotRunning is called on the line before.
        serviceBound = bindService(IndoorLocationService.createIntent(this),serviceConnection,0);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinding follows every successful bind, whether or not the connection callback has run.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    final LocationServiceConnection serviceConnection = new LocationServiceConnection();

    private class LocationServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            locationBinder = (IndoorLocationService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationBinder = null;
        }
    }

}
