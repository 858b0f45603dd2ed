/*
 * Shows one survey question with a free-text answer field, writes each edit back into the question
 * and notifies the answer listener. newInstance packs the question into arguments, onCreate reads
 * it back, initViews finds and sizes the views, and onViewCreated calls bindQuestion to fill them.
 * bindQuestion sets any saved answer at once but attaches the text watcher only after 200 ms, so
 * restoring a saved answer does not count as an edit. onDestroyView removes the watcher and any
 * pending attach.
 */
package app.survey.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.instabug.survey.R;

import utils.KeyboardUtils;

import model.SurveyQuestion;

import questions.AnswerListener;
import questions.BaseQuestionFragment;

public abstract class BaseTextSurveyFragment extends BaseQuestionFragment implements TextWatcher {

    protected EditText answerField;

    private Runnable focusRunnable;

    public static BaseTextSurveyFragment newInstance(boolean isNpsQuestion, SurveyQuestion surveyQuestion,
                                                     AnswerListener answerListener) {

        Bundle arguments = new Bundle();
        arguments.putSerializable("question", surveyQuestion);
        arguments.putBoolean("should_change_container_height", isNpsQuestion);
        // Creates the concrete TextSurveyFragment and stores the NPS flag under the
        // container-height key. The listener is set directly rather than through the Bundle, so it
        // is not restored from arguments.
        BaseTextSurveyFragment fragment = new TextSurveyFragment();
        fragment.setArguments(arguments);
        fragment.setAnswerListener(answerListener);

        return fragment;
    }

    private void fillAnswer(final SurveyQuestion question) {
        // An absent or empty saved answer leaves the field empty, with the hint showing.
        if (question.getAnswer() != null && !question.getAnswer().isEmpty() && answerField != null)
            answerField.setText(question.getAnswer());
    }

    public void bindQuestion(SurveyQuestion question) {

        // Does nothing until initViews has found both views.
        if (questionView == null || answerField == null) {
            return;
        }

        String text = null;
        if (question.getQuestionText() != null) {
            text = transformQuestionText(question.getQuestionText());
        }

        if (text != null)
            questionView.setText(text);

        answerField.setHint(getLocalizedString(R.string.instabug_str_hint_enter_your_answer));

        focusRunnable = new Runnable() {
            @Override
            public void run() {
                if (answerField == null) {
                    return;
                }
                answerField.addTextChangedListener(BaseTextSurveyFragment.this);
            }
        };

        // Posted on the field's handler, so onDestroyView can remove it before it runs; if the
        // field is gone by then, the null check returns.
        answerField.postDelayed(focusRunnable, 200);

        fillAnswer(question);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (question == null) {
            return;
        }
        // Every edit replaces the answer, so clearing the field stores an empty string, whereas
        // getAnswer reports null for it.
        question.setAnswer(s.toString());
        if (answerListener != null)
            answerListener.onAnswerUpdated(question);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    protected String transformQuestionText(String question) {
        return question;
    }

    @Override
    public String getAnswer() {
        if (answerField != null) {
            // Whitespace-only text counts as no answer: "  " gives null, while " ok " is returned
            // untrimmed.
            if (answerField.getText().toString().trim().equals("")) {
                return null;
            }
            return answerField.getText().toString();
        }
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_dialog_text_survey;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    public void showKeyboard() {
        if (getActivity() != null && answerField != null) {
            answerField.requestFocus();
            KeyboardUtils.show(getActivity(), answerField);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        questionView = (TextView) view.findViewById(R.id.instabug_text_view_question);
        answerField = (EditText) view.findViewById(R.id.instabug_edit_text_answer);

        if (answerField != null) {
            // The layout params must be RelativeLayout's, or the cast throws. The bottom margin of
            // 10 is in raw pixels, not density-scaled.
            answerField.getLayoutParams().height = this.getResources().getDimensionPixelSize(R.dimen.question_answer_text_height);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) answerField.getLayoutParams();
            layoutParams.bottomMargin = 10;
            configureAnswerView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps question and answerListener across configuration changes;
        // onDestroy clears the listener only when the fragment is really destroyed.
        setRetainInstance(true);

        if (getArguments() != null)
            question = (SurveyQuestion) getArguments().getSerializable("question");

    }

    @Override
    public void onDestroy() {
        answerListener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (answerField != null) {
            // Detaching here stops edits on a dying view from reaching the question and listener.
            answerField.removeTextChangedListener(this);

            if (focusRunnable != null) {

                answerField.removeCallbacks(focusRunnable);
                focusRunnable = null;
                answerField = null;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setFocusableInTouchMode(true);

        if (question != null) {
            bindQuestion(question);
        }
    }
}
