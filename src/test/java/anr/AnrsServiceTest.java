/*
 * Tests AnrsService against the StandInServerRule server. Reporting an Anr returns a report id
 * through the callback, and once that id is set as the Anr's token, uploading sends the
 * attachments that have files and deletes each sent file. Both tests need reportAnr's result
 * before uploadAttachments, since the token comes from it.
 */
package anr;

import android.app.Application;

import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;
import com.instabug.library.networkv2.request.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import model.Anr;
import testsupport.StandInServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnrsServiceTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Callbacks may arrive on another thread, so results pass through a blocking queue that the
     * test polls with a timeout.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private <S, F> Request.Callbacks<S, F> collect() {
        return new Request.Callbacks<S, F>() {
            @Override
            public void onSucceeded(S response) { results.add(response); }

            @Override
            public void onFailed(F error) { results.add("failed: " + error); }
        };
    }

    /** A log file written to the app's files, attached as a file. */
    private static Attachment logAttachment(File log) throws Exception {
        // The file is written with content so that its later deletion can be checked.
        Files.write(log.toPath(), "main thread trace".getBytes());
        Attachment attachment = new Attachment();
        attachment.setName(log.getName());
        attachment.setLocalPath(log.getPath());
        attachment.setType(Attachment.Type.ATTACHMENT_FILE);
        return attachment;
    }

    @Test
    public void reportsAStoredAnrThenUploadsItsAttachment() throws Exception {
        State state = new State();
        state.getStateItems().add(new State.StateItem("app_version", "1.0"));
        Anr anr = new Anr("anr-1", "ANR in MapActivity", "main: blocked", "Input dispatching timed out", state);
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "anr_log.txt");
        anr.h().add(logAttachment(log));

        AnrsService.getInstance().reportAnr(anr, collect());
        // poll gives null after 10 seconds without a callback, which fails the instanceof check.
        Object id = results.poll(10, TimeUnit.SECONDS);
        assertTrue("report id: " + id, id instanceof String);

        anr.setToken((String) id);
        AnrsService.getInstance().uploadAttachments(anr, collect());
        // After a successful upload the callback reports TRUE, anr.h() is empty and the log file
        // is gone from disk.
        assertEquals(Boolean.TRUE, results.poll(10, TimeUnit.SECONDS));
        assertTrue(anr.h().isEmpty());
        assertFalse(log.exists());
    }

    @Test
    public void aSkippedFirstAttachmentStaysAndTheUploadedOneIsRemoved() throws Exception {
        Anr anr = new Anr("anr-2", "ANR in SearchActivity", "main: blocked", "Input dispatching timed out", new State());
        Attachment missing = new Attachment();
        missing.setName("gone.txt");
        // Only a path is set and no file is written there, so this entry has nothing to send.
        missing.setLocalPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.txt").getPath());
        anr.h().add(missing);
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "anr_log2.txt");
        anr.h().add(logAttachment(log));

        AnrsService.getInstance().reportAnr(anr, collect());
        anr.setToken((String) results.poll(10, TimeUnit.SECONDS));
        AnrsService.getInstance().uploadAttachments(anr, collect());
        // This test polls state rather than the queue. It waits up to 100 × 100 ms = 10 s for the
        // log file to go and anr.h() to shrink to one entry.
        for (int i = 0; i < 100 && (log.exists() || anr.h().size() > 1); i++) Thread.sleep(100);
        assertFalse(log.exists());
        assertEquals(1, anr.h().size());
        // The entry left is the one without a file, still at position 0.
        assertEquals(missing, anr.h().get(0));
    }
}
