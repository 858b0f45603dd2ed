/*
 * Shows a survey question next to the rating view found at ib_ratingbar and keeps the question's
 * answer text in step with the rating. onCreate reads the question from the arguments bundle that
 * newInstance fills; initViews binds the question text and rating views and registers the fragment
 * through setOnRatingBarChangeListener; onViewCreated then writes the title and any saved answer
 * into those views. a0 turns a rating into a whole-number answer string, or null below 1, and
 * passes the question to the answer listener.
 */
package survey.rating;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.instabug.survey.R;

import questions.AnswerListener;

public abstract class BaseStarRatingFragment extends questions.BaseQuestionFragment implements com.instabug.survey.ui.custom.b_2.b_3 {

    protected com.instabug.survey.ui.custom.b_2 ratingBar;

    @Override
    protected int getLayout() {
        return R.layout.instabug_star_rating_question;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        questionView = (TextView) view.findViewById(R.id.instabug_text_view_question);
        ratingBar = (com.instabug.survey.ui.custom.b_2) view.findViewById(R.id.ib_ratingbar);
        if (ratingBar != null) {
            ratingBar.setOnRatingBarChangeListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            // Uses the same "question" key that newInstance writes.
            question = (model.SurveyQuestion) getArguments().getSerializable("question");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindQuestion(question);
    }

    protected String transformText(String questionText) {
        return questionText;
    }

    protected void bindQuestion(model.SurveyQuestion question) {
        // Without a title neither the text nor the saved rating is applied.
        if (questionView != null && question != null && question.getTitle() != null) {
            questionView.setText(transformText(question.getTitle()));
            applyRatingFromQuestion(question);
        }
    }

    private void applyRatingFromQuestion(model.SurveyQuestion question) {
        // A stored answer must be numeric text, e.g. "4" becomes 4.0f; other text makes
        // Float.valueOf throw.
        if (question.getAnswer() != null && !question.getAnswer().isEmpty()) {
            if (ratingBar != null) {
                ratingBar.f(Float.valueOf(question.getAnswer()), false);
            }
        }
    }

    @Override
    public void a0(com.instabug.survey.ui.custom.b_2 ratingBar, float rating, boolean fromUser) {
        if (question == null) {
            return;
        }
        // Ratings below 1 clear the answer; others are truncated, e.g. 3.5 is stored as "3".
        if (rating >= 1f) {
            int intRating = (int) rating;
            question.setAnswer("" + intRating);
        } else {
            question.setAnswer(null);
        }
        if (answerListener != null) {
            answerListener.onAnswerUpdated(question);
        }
    }

    @Override
    public String getAnswer() {
        if (ratingBar != null) {
            // Truncates the current rating, so 0.5 gives "0" here while a0 would store null.
            int userRate = (int) ratingBar.getRating();
            return "" + userRate;
        }
        return null;
    }

    public static BaseStarRatingFragment newInstance(boolean shouldChangeContainerHeight, model.SurveyQuestion question, AnswerListener listener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putSerializable("should_change_container_height", shouldChangeContainerHeight);
        // Builds the concrete StarRatingFragment but returns it as the base type.
        BaseStarRatingFragment fragment = new StarRatingFragment();
        fragment.setArguments(bundle);
        // The listener is set on the instance, not placed in the bundle.
        fragment.setAnswerListener(listener);
        return fragment;
    }
}
