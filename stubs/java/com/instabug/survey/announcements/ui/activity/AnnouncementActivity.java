// Stand-in for the bug-report/survey SDK's announcement screen (com.instabug.library:instabug is not served here):
// shows the "announcement" extra's text and closes on a tap.
package com.instabug.survey.announcements.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AnnouncementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object announcement = getIntent().getSerializableExtra("announcement");
        if (announcement == null) {
            finish();
            return;
        }
        TextView text = new TextView(this);
        text.setText(announcement.toString());
        text.setOnClickListener(v -> finish());
        setContentView(text);
    }
}
