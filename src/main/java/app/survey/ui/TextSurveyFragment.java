package app.survey.ui;

/**
 * The free-text question page that BaseTextSurveyFragment.newInstance builds.
 */
public class TextSurveyFragment extends BaseTextSurveyFragment {
}
