/*
 * Star-rating survey screen built on StarRatingFragment. newInstance stores the survey and its
 * first question as arguments, and onCreate restores the survey field. initViews prepares the host
 * and, in landscape, sets the rating bar's margins. a0 saves a rating as the first question's
 * answer and then reloads the survey.
 */
package survey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.instabug.library.util.OrientationUtils;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.custom.b_2;

import model.SurveyQuestion;
import survey.rating.StarRatingFragment;

import java.io.Serializable;

public class SurveyFragment extends StarRatingFragment {

	public static SurveyFragment newInstance(Survey survey) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("survey", survey);
		// The survey needs at least one question. The first question is cast to Serializable,
		// which throws ClassCastException for a non-serializable question type.
		bundle.putSerializable("question", (Serializable) survey.getQuestions().get(0));
		SurveyFragment surveyFragment = new SurveyFragment();
		surveyFragment.setArguments(bundle);
		return surveyFragment;
	}

	@Override
	public void a0(b_2 n, float rating, boolean fromUser) {
		if (ratingBar != null) {
            // The guards skip the write when the survey or its question list is null or empty.
            // Otherwise the float rating is truncated when stored, so 3.5 becomes the answer "3".
            if (survey != null && survey.getQuestions() != null && survey.getQuestions().size() != 0) {
                ratingBar.f(rating, false);

                ((SurveyQuestion) survey.getQuestions().get(0))
                        .setAnswer(String.valueOf((int)rating));
                loadSurvey(survey, false);
            }
        }

	}

	@Override
	protected void initViews(View rootView, Bundle savedInstanceState) {
		super.initViews(rootView, savedInstanceState);
		if(getActivity() == null)
			return;
		// Hosting this in any activity other than SurveyActivity makes this cast throw
		// ClassCastException.
		SurveyActivity activity = ((SurveyActivity) getActivity());
		activity.k1(true);

		if(presenter != null){
			if(contentView != null){
				contentView.setVisibility(View.VISIBLE);
				if(OrientationUtils.isInLandscape(getActivity())){
					if(ratingBar == null)
						return;
					RelativeLayout.LayoutParams ratingBarLayoutParams = (RelativeLayout.LayoutParams) ratingBar.getLayoutParams();
					// The margins are in pixels: 8 above and below, 0 at the sides. The cast
					// requires the rating bar to sit in a RelativeLayout.
					ratingBarLayoutParams.setMargins(0,8,0,8);
					ratingBar.setLayoutParams(ratingBarLayoutParams);
					ratingBar.requestLayout();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			// Only the survey is restored here; the stored question argument is not read.
			survey = (Survey) getArguments().getSerializable("survey");

		}
	}
}
