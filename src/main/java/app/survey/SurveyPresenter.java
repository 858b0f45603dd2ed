/*
 * Queues survey and announcement display tasks on PresentationManager from a lazily created shared
 * instance. showSurvey wraps the survey in SurveyShowTask, whose run posts SurveyShowRunnable to
 * the IO pool. That runnable rechecks the cached survey, needs a target activity, then records a
 * show event and starts SurveyActivity. showAnnouncement builds an inline Runnable that follows
 * the same steps for AnnouncementActivity, but checks the announcement object itself instead of
 * the cache. The latest task of each kind is kept in a field until it is replaced or cleared.
 */
package app.survey;

import android.app.Activity;
import android.content.Intent;

import app.model.Announcement;
import app.presentation.ActivityLocks;

import com.instabug.library.PresentationManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.announcements.ui.activity.AnnouncementActivity;
import com.instabug.survey.cache.SurveysCacheManager;
import com.instabug.survey.d_2;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;

import com.instabug.library.util.threading.PoolProvider;

/**
 * Shows surveys and announcements through the {@link PresentationManager}.
 */
public class SurveyPresenter {

    private static SurveyPresenter instance;

    Runnable surveyTask;


    Runnable announcementTask;

    /**
     * Reads the survey by id from the cache, so an id missing from the cache counts as not
     * showable, whatever state the passed object holds.
     */
    final boolean isSurveyShowable(long surveyId) {
        Survey survey = SurveysCacheManager.getSurveyById(surveyId);
        return survey != null && survey.shouldShow();
    }


    /**
     * @return the shared instance
     */
    synchronized public static SurveyPresenter getInstance() {
        // Creation happens under the class lock, so concurrent first calls share one instance.
        if (instance == null) {
            instance = new SurveyPresenter();
        }
        return instance;
    }

    /**
     * Drops the pending survey and announcement tasks.
     */
    public void clearPending() {
        // Only drops these references; anything already handed to PresentationManager is left
        // alone here.
        surveyTask = null;
        announcementTask = null;
    }

    public void showSurvey(Survey survey) {

        // Replaces any earlier survey task reference.
        surveyTask = new SurveyShowTask(this, survey);

        PresentationManager.getInstance().show(surveyTask);

    }

    public void showAnnouncement(final Announcement announcement) {

        announcementTask = new Runnable() {
            @Override
            public void run() {
                if (!announcement.shouldShow()) {
                    InstabugSDKLogger.w(SurveyPresenter.class.getSimpleName(), "this announcement " + announcement.getId() + " is answered and outdated");
                    return;
                }
                Activity activity = InstabugInternalTrackingDelegate.getInstance().getTargetActivity();
                // Ends silently, with no show event recorded, when there is no target activity or
                // d_2.G() returns null.
                if (activity == null || d_2.G() == null) return;
                d_2.G().D();
                ActivityLocks.release();
                announcement.addShowEvent();
                setAnnouncementShowing(true);
                Intent intent = new Intent(activity, AnnouncementActivity.class);
                intent.putExtra("announcement", announcement);
                activity.startActivity(intent);
            }
        };

        PresentationManager.getInstance().show(announcementTask);
    }

    public void setSurveyShowing(boolean surveyShowing) {

    }

    public void setAnnouncementShowing(boolean showing) {

    }

    class SurveyShowTask implements Runnable {
        final SurveyPresenter presenter;
        final Survey survey;

        SurveyShowTask(SurveyPresenter presenter, Survey survey) {
            this.presenter = presenter;
            this.survey = survey;
        }

        @Override
        public synchronized void run() {
            // Moves the checks and the activity start from the presentation call to the IO pool
            // through PoolProvider.
            PoolProvider.postIOTaskWithCheck(new SurveyShowRunnable(this));
        }

        class SurveyShowRunnable implements Runnable {
            final SurveyShowTask task;

            SurveyShowRunnable(SurveyShowTask task) {
                this.task = task;
            }

            @Override
            public void run() {

                if (!task.presenter.isSurveyShowable(task.survey.getId())) {
                    InstabugSDKLogger.w(SurveyPresenter.class.getSimpleName(), "this survey " + task.survey.getId() + " is answered and outdated");
                    return;
                }

                Activity activity = InstabugInternalTrackingDelegate.getInstance().getTargetActivity();
                if (activity == null || d_2.G() == null) return;
                d_2.G().D();
                ActivityLocks.release();

                // Answers are cleared only for an opt-in survey with at least one recorded event
                // whose last event is not a dismissal; when the last event is a dismissal, the
                // earlier answers stay.
                if (task.survey.isOptInSurvey() && task.survey.getSurveyEvents() != null && task.survey.getSurveyEvents().size() > 0 && !task.survey.isLastEventDismiss()) {
                    //clear all chosen answers
                    task.survey.clearAnswers();
                }

                task.presenter.setSurveyShowing(true);

                // Recorded after the showability check, so surveys filtered out above get no show
                // event.
                task.survey.addShowEvent();

                Intent intent = new Intent(activity, SurveyActivity.class);
                intent.putExtra("survey", task.survey);
                activity.startActivity(intent);
                // Zero resources switch off the enter and exit animations for the new activity.
                activity.overridePendingTransition(0, 0);

            }
        }
    }
}
