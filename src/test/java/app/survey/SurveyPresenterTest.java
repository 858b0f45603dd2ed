package app.survey;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.survey.announcements.ui.activity.AnnouncementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.NavigationView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyPresenterTest {

    @Test
    public void showsADueAnnouncementOverTheCurrentScreen() {
        InstabugInternalTrackingDelegate.getInstance();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        NavigationView announcement = new NavigationView(7, "The new parking opens on Sunday");
        SurveyPresenter.getInstance().showAnnouncement(announcement);
        shadowOf(Looper.getMainLooper()).idle();

        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(AnnouncementActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(announcement.toString(), shown.getSerializableExtra("announcement").toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
