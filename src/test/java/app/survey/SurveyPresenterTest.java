/*
 * Drives the survey presenter singleton under Robolectric and checks what the user ends up with.
 * In the first test, a due announcement starts a single AnnouncementActivity over a plain host
 * screen. In the second, a shown survey opens SurveyActivity, whose pages are answered one
 * question at a time, and the answers are read back from SurveysCacheManager. Both tests follow
 * the same order: activity checking is turned on, then the tracking delegate's instance is
 * obtained, then the host screen is set up. Only after that is the presenter called.
 */
package app.survey;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.survey.R;
import com.instabug.survey.announcements.ui.activity.AnnouncementActivity;
import com.instabug.survey.cache.SurveysCacheManager;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.Announcement;
import model.SurveyQuestion;
import testsupport.MainLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyPresenterTest {

    @Test
    public void showsADueAnnouncementOverTheCurrentScreen() {
        // With activity checking on, Robolectric refuses to start an activity the manifest does
        // not declare, so the started screen must resolve to a registered class.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Obtained before the host screen is built, so the delegate already exists while that
        // screen goes through setup.
        InstabugInternalTrackingDelegate.getInstance();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // Announcement 7 is later compared with the intent's extra by toString, not by identity.
        Announcement announcement = new Announcement(7, "The new parking opens on Sunday");
        SurveyPresenter.getInstance().showAnnouncement(announcement);
        // Idling runs whatever showAnnouncement left queued on the main looper before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(AnnouncementActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(announcement.toString(), shown.getSerializableExtra("announcement").toString());
        // A second read returning null shows that exactly one screen was started for one
        // announcement.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aShownSurveyIsAnsweredOnTheAppsPageForEachQuestion() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        InstabugInternalTrackingDelegate.getInstance();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Survey 3 gets three questions in a fixed order: rating, free text, then multiple choice.
        // The answers are read back at indexes 0, 1 and 2 of the cached copy.
        Survey survey = new Survey(3);
        survey.getQuestions().add(question(Question.TYPE_RATING, "How was your visit?"));
        survey.getQuestions().add(question(Question.TYPE_TEXT, "What could be better?"));
        SurveyQuestion arrival = question(Question.TYPE_MULTIPLE_CHOICE, "How did you come?");
        arrival.getOptions().add("By car");
        arrival.getOptions().add("By bus");
        survey.getQuestions().add(arrival);
        // The survey is stored in the cache before it is shown, so getSurveyById(3) at the end can
        // return it with its answers.
        SurveysCacheManager.addSurvey(survey);

        SurveyPresenter.getInstance().showSurvey(survey);
        // The start may come later, so the looper runs until an intent is queued. Peeking leaves
        // that intent in place for getNextStartedActivity.
        assertTrue(MainLooper.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent shown = shadowOf(screen).getNextStartedActivity();
        // The real SurveyActivity is built from the very intent the presenter started, so that
        // intent's extras decide which survey is shown.
        SurveyActivity page = Robolectric.buildActivity(SurveyActivity.class, shown).setup().get();
        assertEquals("How was your visit?", ((TextView) page.findViewById(R.id.instabug_text_view_question)).getText().toString());
        ((RatingBar) page.findViewById(R.id.ib_ratingbar)).setRating(4);
        // The same button1 id submits every page, first with a rating of 4 set.
        page.findViewById(android.R.id.button1).performClick();
        // 300 ms of looper time passes before the next page's answer view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((EditText) page.findViewById(R.id.instabug_edit_text_answer)).setText("More benches");
        page.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((ListView) page.findViewById(android.R.id.list)).getChildAt(1)
                .findViewById(R.id.survey_optional_answer_textview).performClick();
        // Row index 1 is the second option, "By bus". Submitting the last page should finish the
        // activity.
        page.findViewById(android.R.id.button1).performClick();

        assertTrue(page.isFinishing());
        Survey kept = SurveysCacheManager.getSurveyById(3);
        // The rating is kept as the string "4".
        assertEquals("4", kept.getQuestions().get(0).getAnswer());
        assertEquals("More benches", kept.getQuestions().get(1).getAnswer());
        assertEquals("By bus", kept.getQuestions().get(2).getAnswer());
        // Once answered, survey 3 is no longer showable.
        assertFalse(SurveyPresenter.getInstance().isSurveyShowable(3));
    }

    /**
     * Sets only the type and title. Options, when a question needs them, are added by the caller,
     * as for the multiple-choice question above.
     */
    private static SurveyQuestion question(int type, String title) {
        SurveyQuestion question = new SurveyQuestion();
        question.setType(type);
        question.setTitle(title);
        return question;
    }
}
