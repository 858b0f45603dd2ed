// Stand-in for the bug-report/survey SDK's survey (com.instabug.library:instabug is not served here): its questions
// and the history of its events (shown, dismissed, submitted); it is due while it has questions and was not submitted.
package com.instabug.survey.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Survey implements Serializable {
    public static final String EVENT_SHOW = "show";
    public static final String EVENT_DISMISS = "dismiss";
    public static final String EVENT_SUBMIT = "submit";

    private final long id;
    private final ArrayList<Question> questions = new ArrayList<>();
    private final ArrayList<String> surveyEvents = new ArrayList<>();
    private boolean optInSurvey;

    public Survey(long id) {
        this.id = id;
    }

    public long getId() { return id; }
    public ArrayList<Question> getQuestions() { return questions; }
    public ArrayList<String> getSurveyEvents() { return surveyEvents; }
    public boolean isOptInSurvey() { return optInSurvey; }

    public boolean shouldShow() {
        return !questions.isEmpty() && !surveyEvents.contains(EVENT_SUBMIT);
    }

    public boolean isLastEventDismiss() {
        return !surveyEvents.isEmpty() && EVENT_DISMISS.equals(surveyEvents.get(surveyEvents.size() - 1));
    }

    public void addShowEvent() {
        surveyEvents.add(EVENT_SHOW);
    }

    public void clearAnswers() {
        for (Question q : questions) q.setAnswer(null);
    }
}
