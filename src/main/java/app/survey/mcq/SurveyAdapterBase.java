package app.survey.mcq;

/**
 * Base of the survey list adapters of this package; it declares no members.
 */
public class SurveyAdapterBase {
}
