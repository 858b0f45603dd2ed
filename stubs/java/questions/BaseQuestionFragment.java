// Stand-in for the bug-report/survey SDK's question page, known under the renamed names questions.BaseQuestionFragment
// and survey.BaseQuestionFragment (one class; the callers extend this one): inflates the subclass's layout, lets it
// find its views, and holds the question and the listener told of each answer.
package questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import model.SurveyQuestion;

public abstract class BaseQuestionFragment extends Fragment {
    protected SurveyQuestion question;
    protected TextView questionView;
    protected AnswerListener answerListener;

    protected abstract int getLayout();

    public abstract String getAnswer();

    public void setAnswerListener(AnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    protected void initViews(View view, Bundle savedInstanceState) {
    }

    /** A hook for pages that style their answer view. */
    protected void configureAnswerView() {
    }

    protected String getLocalizedString(int resId) {
        return getString(resId);
    }
}
