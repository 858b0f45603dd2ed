// Stand-in for the bug-report/survey SDK's survey question, known under the renamed names model.SurveyQuestion,
// models.SurveyQuestion, app.survey.models.SurveyQuestion and survey.model.SurveyQuestion (one class; the callers
// import this one): a Question with its text and, for multiple choice, its options.
package model;

import com.instabug.survey.models.Question;

import java.util.ArrayList;

public class SurveyQuestion extends Question {
    private final ArrayList<String> options = new ArrayList<>();

    public ArrayList<String> getOptions() { return options; }

    public String getQuestionText() { return getTitle(); }
}
