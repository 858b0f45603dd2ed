/*
 * Receives a crash report through the "stacktrace" extra, logs it as an "ERROR" event through the
 * application's analytics logger, and finishes at once without showing any layout.
 */
package com.meldetro.easydizi.main;

import android.app.Activity;
import android.os.Bundle;

import base.BaseApplication;

import util.AnalyticsLogger;

public class SendErrorActivity extends Activity {

    public final String TAG = "SendErrorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String stacktrace = getIntent().getExtras().getString("stacktrace");
        AnalyticsLogger analyticsLogger = BaseApplication.getInstance().getAnalyticsLogger();
        Bundle params = new Bundle();
        params.putString("stacktrace", stacktrace);
        analyticsLogger.logEvent("ERROR", params);

        finish();
    }

}
