// Stand-in for the bug-report/survey SDK's survey cache (com.instabug.library:instabug is not served here): the
// surveys known to the app, kept in memory by id.
package com.instabug.survey.cache;

import com.instabug.survey.models.Survey;

import java.util.HashMap;
import java.util.Map;

public class SurveysCacheManager {
    private static final Map<Long, Survey> surveys = new HashMap<>();

    public static synchronized void addSurvey(Survey survey) {
        surveys.put(survey.getId(), survey);
    }

    public static synchronized Survey getSurveyById(long id) {
        return surveys.get(id);
    }
}
