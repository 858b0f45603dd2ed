package app.navigation;

/**
 * A venue's survey settings, as SdkConfig.getSurveyConfig gives them (null: no surveys).
 */
public class SurveyConfig {
}
