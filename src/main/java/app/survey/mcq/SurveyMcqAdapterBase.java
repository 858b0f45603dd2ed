/*
 * Subclasses SurveyAdapterBase without adding or overriding any members.
 */
package app.survey.mcq;

public class SurveyMcqAdapterBase extends SurveyAdapterBase {
}
