// Stand-in for the bug-report/survey SDK's answer listener, known under the renamed names questions.AnswerListener
// and survey.AnswerListener (one interface; the callers import this one).
package questions;

import model.SurveyQuestion;

public interface AnswerListener {
    void onAnswerUpdated(SurveyQuestion question);
}
