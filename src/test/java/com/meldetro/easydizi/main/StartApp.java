/*
 * Launches the app from its launcher intent under Robolectric with native graphics, waits for the
 * first activity to finish, then builds the activity it started. It prints that screen's view tree
 * and saves a PNG of it. Location permission is granted and GPS is enabled first, because without
 * the permission the splash stops at an explanation dialog (see StartTest) and would never start
 * the next screen. The next screen is built by hand because Robolectric only records the intent
 * the splash starts and does not run that activity.
 */
package com.meldetro.easydizi.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/**
 * Starts the app from its launcher and shows the screen it opens: mvn -q test -Dtest=StartApp
 * (surefire's default includes do not match it, so the test suite does not run it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ManifestApplication.class)
public class StartApp {

    /**
     * The rule runs a server for the app's requests, and its URL is printed at start so the output
     * shows which server answered.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getSuperclass gives the class that ManifestApplication extends, so the log shows the
        // application class the app itself declares.
        System.out.println("[StartApp] " + app.getClass().getSuperclass().getName() + ", server " + server.url());
        // the user grants the location permission when asked, and has location on
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is taken from the launch intent's component rather than written here,
        // so the run follows whatever activity the manifest marks as the launcher.
        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // The main looper runs until the splash calls finish; any activity it started by then is
        // in its shadow's queue for the next line.
        MainLooper.runUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("[StartApp] " + launcher.getComponent().getClassName() + " opens " + next.getComponent().getClassName());

        // setup drives create, start and resume. The idle that follows runs posted work and
        // layout, so the sizes printed and used for the bitmap are laid-out ones.
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        print(root, " ");
        // createBitmap rejects a zero width or height, so this needs the decor view to have been
        // laid out by the idle above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, which is the project root
        // when run through Maven, so the file lands beside the build output.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[StartApp] saved target/start.png");
    }

    /**
     * Class.forName throws ClassNotFoundException when the component's class is not on the test
     * classpath. The cast is unchecked because the intent does not prove the class is an Activity.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Walks the view tree depth-first, adding two spaces of indent per level. For example, a child
     * of the decor view is printed with an indent of three spaces.
     */
    private static void print(View view, String indent) {
        // Views without an id show nothing. Others show their resource entry name, such as "
        // #search_button_text".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("[StartApp]" + indent + view.getClass().getSimpleName() + id + " "
                + view.getWidth() + "x" + view.getHeight() + (view.isShown() ? "" : " (hidden)") + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
