// Stand-in for the bug-report/survey SDK's survey screen (com.instabug.library:instabug is not served here): shows the
// "survey" extra's questions one page at a time, each on the app's page for its type (a rating on the survey's
// rating page when it opens the survey, else on the star rating page; a text on the text page; a multiple choice as a
// list through PrimaryMcqAdapter); the button moves on, and on the last page marks the survey submitted and keeps it
// with its answers in the survey cache. k1() makes the sheet fill the screen or wrap it.
package com.instabug.survey.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.instabug.survey.cache.SurveysCacheManager;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;

import app.survey.mcq.PrimaryMcqAdapter;
import app.survey.ui.BaseTextSurveyFragment;
import model.SurveyQuestion;
import survey.rating.BaseStarRatingFragment;
import survey.ui.SurveyFragment;

public class SurveyActivity extends FragmentActivity {
    private Survey survey;
    private LinearLayout container;
    private Button next;
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        survey = (Survey) getIntent().getSerializableExtra("survey");
        if (survey == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setId(android.view.View.generateViewId());
        next = new Button(this);
        next.setId(android.R.id.button1);
        next.setOnClickListener(v -> showPage(page + 1));
        root.addView(container);
        root.addView(next);
        setContentView(root);
        showPage(0);
    }

    private void showPage(int index) {
        if (index == survey.getQuestions().size()) {
            survey.getSurveyEvents().add(Survey.EVENT_SUBMIT);
            SurveysCacheManager.addSurvey(survey);
            finish();
            return;
        }
        page = index;
        next.setText(index == survey.getQuestions().size() - 1 ? "Submit" : "Next");
        FragmentManager fragments = getSupportFragmentManager();
        Fragment shown = fragments.findFragmentById(container.getId());
        if (shown != null) fragments.beginTransaction().remove(shown).commitNow();
        container.removeAllViews();
        SurveyQuestion question = (SurveyQuestion) survey.getQuestions().get(index);
        if (question.getType() == Question.TYPE_MULTIPLE_CHOICE) {
            TextView title = new TextView(this);
            title.setText(question.getQuestionText());
            ListView options = new ListView(this);
            options.setId(android.R.id.list);
            options.setAdapter(new PrimaryMcqAdapter(this, question, (v, answer) -> question.setAnswer(answer)));
            container.addView(title);
            container.addView(options);
            return;
        }
        Fragment questionPage = question.getType() != Question.TYPE_RATING
                ? BaseTextSurveyFragment.newInstance(false, question, null)
                : index == 0 ? SurveyFragment.newInstance(survey) : BaseStarRatingFragment.newInstance(false, question, null);
        fragments.beginTransaction().add(container.getId(), questionPage).commitNow();
    }

    public void k1(boolean fullScreen) {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
