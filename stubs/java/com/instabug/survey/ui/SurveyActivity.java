// Stand-in for the bug-report/survey SDK's survey screen (com.instabug.library:instabug is not served here): holds
// the "survey" extra and a container for the question fragments; k1() makes the sheet fill the screen or wrap it.
package com.instabug.survey.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.instabug.survey.models.Survey;

public class SurveyActivity extends FragmentActivity {
    private Survey survey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        survey = (Survey) getIntent().getSerializableExtra("survey");
        if (survey == null) {
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(android.view.View.generateViewId());
        setContentView(container);
    }

    public Survey getSurvey() {
        return survey;
    }

    public void k1(boolean fullScreen) {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
