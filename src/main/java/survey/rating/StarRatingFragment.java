package survey.rating;

import android.os.Bundle;
import android.view.View;

import com.instabug.survey.cache.SurveysCacheManager;
import com.instabug.survey.models.Survey;

import app.survey.SurveyPresenter;

/**
 * The star-rating question page that BaseStarRatingFragment.newInstance builds. A page that rates a whole survey
 * holds that survey, and keeps it with its answers through loadSurvey.
 */
public class StarRatingFragment extends BaseStarRatingFragment {

    protected Survey survey;

    protected SurveyPresenter presenter = SurveyPresenter.getInstance();

    protected View contentView;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        contentView = view;
    }

    /**
     * Stores the survey with its answers in the survey cache; with show set, the presenter shows it again.
     */
    protected void loadSurvey(Survey survey, boolean show) {
        SurveysCacheManager.addSurvey(survey);
        if (show) {
            presenter.showSurvey(survey);
        }
    }
}
